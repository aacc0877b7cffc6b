/*
 * Runs playlist work as an IntentService with three jobs. LOAD reads a playlist file and accepts
 * it only if the file is recent enough. EXPAND builds a larger playlist from the current one plus
 * tracks taken from four string-array resources. SAVE writes the current playlist to a file.
 * Requests run one at a time in onHandleIntent, while CANCEL acts at once in onStartCommand; the
 * playlist from the last successful LOAD or EXPAND sits in a static field for later requests, and
 * each outcome is stored as a PlaylistStatus in private SharedPreferences and announced by
 * broadcast.
 */
package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Fields other than currentPlaylist are volatile because onStartCommand and onDestroy touch them
 * on the main thread while onHandleIntent uses them on the worker thread; cancelled is never
 * cleared, so after a CANCEL every later request this instance handles counts as cancelled.
 */
public class Audio97235_PlaylistManager extends IntentService {
    /**********************************************************************************************/

    // плейлист, загруженный или расширенный последним
    private static Playlist currentPlaylist;
    // признак принудительной отмены действий
    private volatile boolean cancelled;
    // для доступа к чтению и записи в файл плейлиста
    private volatile PlaylistFile fileLoader;
    // для раскрутки плейлиста
    private volatile PlaylistExpander expander;
    // текущий статус менеджера плейлистов
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**********************************************************************************************/

    public Audio97235_PlaylistManager() {
        super("Audio97235_PlaylistManager");
    }

    /**********************************************************************************************/

    // возвращает текущий плейлист
    static Playlist getCurrentPlaylist() {
        // Static, so it is shared by every instance; it stays null until a LOAD or EXPAND succeeds
        // or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**********************************************************************************************/

    private Playlist loadPlaylist(String fileName, long maxFileAge) {
        // Returns a playlist only when the load is neither cancelled nor failed and the file
        // passes the age check, otherwise null with the reason left in status; the loader is kept
        // in fileLoader so CANCEL can mark it.
        Playlist result = null;

        // инициализируем загрузчик файла плейлиста
        fileLoader = new PlaylistFile();
        if (fileLoader != null) {
            try {
                // The clock is read before loading, so the time spent reading does not add to the
                // file's age.
                long actualFileAge, currentDateTime = System.currentTimeMillis();
                // проводим непосредственное чтение, разбор и загрузку плейлиста
                fileLoader.load(this, fileName);
                // проверяем, не была ли произведена отмена и не возникла ли ошибка
                if (!(fileLoader.isCancelled() || fileLoader.isFailed())) {
                    // вычисляем возраст файла с плейлистом
                    actualFileAge = currentDateTime - fileLoader.lastModified;
                    // проверяем, соответствует ли возраст файла с плейлистом требованиям
                    if (maxFileAge <= 0 || (actualFileAge >= 0 && actualFileAge <= maxFileAge)) {
                        // загружаем плейлист из файла
                        result = fileLoader.getPlaylist(this);
                        // A maxFileAge of zero or less disables the check. With the 86400000 ms
                        // default and a file changed one hour earlier, age is 3600000 ms, within
                        // the limit, so the playlist is parsed and status is FRESH.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Reached for a file older than the limit or with a modification time
                        // after the clock reading (negative age); no playlist is returned.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    // Cancellation and failure both land here; onHandleIntent then replaces this
                    // with CANCELLED_LOADING when the loader reports cancellation.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**********************************************************************************************/

    static PlaylistStatus readStatus(ContextWrapper parent) {
        // UNKNOWN is the answer when nothing has been stored in this service's preferences file
        // yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = parent.getSharedPreferences("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            // Enum valueOf throws IllegalArgumentException if the stored text matches no
            // PlaylistStatus constant.
            result = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**********************************************************************************************/

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**********************************************************************************************/

    private void savePlaylist(Playlist p, String fileName) {
        // Needs a playlist and a non-empty name; the error broadcast carries ERROR_SAVING and the
        // name only when it is not null.
        if (p == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // Set again because the EXPAND path arrives here with status EXPANDED; SAVING also stops
        // onDestroy from marking this loader cancelled.
        setStatus(PlaylistStatus.SAVING);
        // инициализируем загрузчик файла плейлиста
        fileLoader = new PlaylistFile(p);
        if (fileLoader != null) {
            try {
                fileLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                // установка действия, выполняемого приёмником
                intent.setAction("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_SAVED");
                // установка категории по умолчанию, которую получатели указывают в своих фильтрах
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // переносим данные по сохранённому плейлисту
                intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileName);
                // отправляем данные по сохранённому плейлисту пользовательскому приложению
                sendBroadcast(intent);
                // Returning skips the error tail below, which runs only after save throws
                // IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**********************************************************************************************/

    private void setStatus(PlaylistStatus status) {
        // The field serves broadcastError, the NOT_LOADED broadcast and onDestroy; the stored copy
        // lets other components read it through readStatus.
        this.status = status;

        SharedPreferences pref = getSharedPreferences("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    /**********************************************************************************************/

    // широковещательное сообщение, информирующее пользователя о регистрации ошибки
    private void broadcastError(String fileName, String playlistID) {
        // Takes the status from the field, so each caller sets the error status first and this
        // broadcast reports it.
        Intent intent = new Intent();
        // установка действия, выполняемого приёмником
        intent.setAction("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.ERROR");
        // установка категории по умолчанию, которую получатели указывают в своих фильтрах
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // переносим данные о статусе, при котором произошла ошибка
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
        // переносим данные о плейлисте, при работе с которым произошла ошибка
        if (fileName != null) {
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistID != null) {
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(intent);
    }

    /**********************************************************************************************/

    static boolean isExpanding(ContextWrapper parent) {
        // Reads the stored value, which keeps the last status set even after the service has
        // stopped.
        PlaylistStatus status = readStatus(parent);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**********************************************************************************************/

    static boolean isLoadingOrExpanding(ContextWrapper parent) {
        // LOADING and EXPANDING are each set at the start of their request and replaced by its
        // outcome.
        PlaylistStatus status = readStatus(parent);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**********************************************************************************************/

    static boolean isSavingOrExpanding(ContextWrapper parent) {
        PlaylistStatus status = readStatus(parent);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**********************************************************************************************/

    @Override
    public void onCreate() {
        // выполняем подготовку, необходимую для обработки всех запросов,
        // передаваемых данному сервису
        super.onCreate();
    }

    /**********************************************************************************************/

    @Override
    public void onDestroy() {
        // отменяем текущую операцию с файлом плейлиста (если таковая выполняется и это не сохранение)
        if (status != PlaylistStatus.SAVING
            && fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning())) {
            // Skipped while status is SAVING, so a write under way is not marked cancelled as the
            // service goes down.
            fileLoader.state = TaskState.CANCELLED;
        }
        // отменяем текущую операцию по расширению плейлиста (если таковая выполняется)
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        // выполняем необходимые завершающие действия по уничтожению сервиса,
        // вызываемые перед его удалением из памяти
        super.onDestroy();
    }

    /**********************************************************************************************/

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread for one queued intent at a time and stops
        // the service once the queue is empty.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.action.LOAD".equals(action)) {
                final String PARAM_FILENAME = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                // Without the extra the age limit is 86400000 ms, which is 24 hours.
                final long PARAM_MAX_FILE_AGE = intent.getLongExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // выполняем фоновую обработку файла с плейлистом
                setStatus(PlaylistStatus.LOADING);
                // без имени файла загрузка невозможна
                if (PARAM_FILENAME == null || "".equals(PARAM_FILENAME)) {
                    // Status goes LOADING then ERROR_LOADING, so the error carries ERROR_LOADING;
                    // a null name adds no FILENAME extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(PARAM_FILENAME, null);
                    return;
                }
                Playlist list = loadPlaylist(PARAM_FILENAME, PARAM_MAX_FILE_AGE);
                // Cancellation is checked first, so a playlist that did load is dropped if CANCEL
                // arrived meanwhile.
                if (cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(PARAM_FILENAME, null);
                } else if (list != null) {
                    if (list != null) {
                        // Status stays FRESH; the playlist becomes current before sendBroadcast,
                        // so a receiver calling getCurrentPlaylist sees it.
                        Intent mIntent = new Intent();
                        // установка действия, выполняемого приёмником
                        mIntent.setAction("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        // установка категории по умолчанию, которую получатели указывают в своих фильтрах
                        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // сохраняем текущий плейлист
                        setCurrentPlaylist(list);
                        // переносим данные по загруженному плейлисту
                        mIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PARAM_FILENAME);
                        // отправляем данные по загруженному плейлисту пользовательскому приложению
                        sendBroadcast(mIntent);
                    }
                } else {
                    // Here loadPlaylist returned null without cancellation, so the STATUS extra is
                    // STALE, NOT_FOUND or ERROR_LOADING and tells receivers why.
                    Intent mIntent = new Intent();
                    // установка действия, выполняемого приёмником
                    mIntent.setAction("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    // установка категории по умолчанию, которую получатели указывают в своих фильтрах
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // переносим в Intent сведения, представляющие статус операции загрузки
                    mIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS", status.name());
                    // переносим в Intent имя файла плейлиста
                    mIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PARAM_FILENAME);
                    // отправляем Intent пользовательскому приложению
                    sendBroadcast(mIntent);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.action.EXPAND".equals(action)) {
                // выполняем фоновое расширение плейлиста
                setStatus(PlaylistStatus.EXPANDING);

                boolean saveAfterExpanding = false;
                String fileName = null;
                String playlistID = null;

                // EXPAND starts from the playlist left by an earlier request; with none it ends in
                // ERROR_EXPANDING.
                Playlist preliminaryPlaylist = getCurrentPlaylist();
                if (preliminaryPlaylist != null) {
                    playlistID = preliminaryPlaylist.getId();

                    // A missing resource extra gives id 0, which Resources.getStringArray rejects
                    // with Resources.NotFoundException.
                    final int PARAM_FILES_RES_ID = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int PARAM_TITLES_RES_ID = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int PARAM_DESCRIPTIONS_RES_ID = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int PARAM_TRACK_TYPES_RES_ID = intent.getIntExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    fileName = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");
                    // A null file name passes the empty-string test and is later turned down by
                    // savePlaylist with ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // производим непосредственное расширение плейлиста
                    Playlist list = null;
                        // A CANCEL received before this point stops the work before any expander
                        // is built, leaving list null.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistID);
                        } else if (preliminaryPlaylist != null) {
                            Resources rs = getResources();
                            if (rs != null) {
                                // Kept in the field so CANCEL and onDestroy can reach it while
                                // build runs.
                                expander = new PlaylistExpander(preliminaryPlaylist.getId(), preliminaryPlaylist.getName());
                                if (expander != null) {
                                    String[] files = rs.getStringArray(PARAM_FILES_RES_ID);
                                    String[] names = rs.getStringArray(PARAM_TITLES_RES_ID);
                                    String[] descriptions = rs.getStringArray(PARAM_DESCRIPTIONS_RES_ID);
                                    String[] types = rs.getStringArray(PARAM_TRACK_TYPES_RES_ID);
                                    // Source, play order, repeat mode and owner are copied from
                                    // the current playlist before the resource tracks are added
                                    // and build creates the new playlist.
                                    list = expander.setSource(preliminaryPlaylist.getSource())
                                            .setPlayOrder(preliminaryPlaylist.getPlayOrder())
                                            .setRepeatMode(preliminaryPlaylist.getRepeatMode())
                                            .setOwner(preliminaryPlaylist.getOwner())
                                            .addTracks(files, names, descriptions, types)
                                            .build();
                                }
                            }
                        }

                    // The expander's cancelled state, set by CANCEL or onDestroy, takes priority
                    // over a built list.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (list != null) {
                        // The expanded playlist replaces the current one, and its broadcast
                        // carries the playlist id rather than a file name.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (list != null) {
                            Intent mIntent = new Intent();
                            // установка действия, выполняемого приёмником
                            mIntent.setAction("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            // установка категории по умолчанию, которую получатели указывают в своих фильтрах
                            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // сохраняем текущий плейлист
                            setCurrentPlaylist(list);
                            // переносим данные по расширенному плейлисту
                            mIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.PLAYLIST_ID", list.getId());
                            // отправляем данные по расширенному плейлисту пользовательскому приложению
                            sendBroadcast(mIntent);
                        }
                        // Saving follows the EXPANDED broadcast, so receivers get
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(list, fileName);
                        }
                    } else if (!cancelled) {
                        // The !cancelled test prevents a second error broadcast after the early
                        // cancellation branch already sent one.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.action.SAVE".equals(action)) {
                final String PARAM_FILENAME = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME");

                // выполняем фоновое сохранение текущего плейлиста в файл
                setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist; with none, savePlaylist reports ERROR_SAVING.
                Playlist p = getCurrentPlaylist();
                savePlaylist(p, PARAM_FILENAME);
            } else if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.action.CANCEL".equals(action)) {
                // отмена обрабатывается в onStartCommand
            }
        }
    }

    /**********************************************************************************************/

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request arrives, so CANCEL takes effect while
        // onHandleIntent is still busy with an earlier intent.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.action.CANCEL".equals(action)) {
                // отмена работы обработчика
                cancelled = true;
                // пробуем принудительно прервать чтение и разбор файла, если таковое выполняется
                if (fileLoader != null) {
                    // loadPlaylist sees this mark through isCancelled once load returns.
                    fileLoader.state = TaskState.CANCELLED;
                }
                // пробуем принудительно прервать расширение плейлиста, если таковое выполняется
                if (expander != null) {
                    expander.cancel();
                }
                // останавливаем сервис
                stopSelf();
            }
        }

        // CANCEL is still queued by super, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**********************************************************************************************/
}
