package com.CyleRia.AssalaNasri;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class AboutDialog {
   /**
    * Each call inflates a fresh view and returns a new, unshown dialog; the caller decides when to
    * show it.
    */
   static AlertDialog createAboutDialog(Context context) {
      String title = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
      // The layout is inflated with this themed wrapper rather than the plain context so the views
      // pick up the dialog style; the same wrapper also builds the dialog at the end.
      ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
      View view = View.inflate(themedContext, R.layout.about_dialog, (ViewGroup)null);
      TextView textView = (TextView)view.findViewById(R.id.app_version);
      if(textView != null) {
         // The version string is passed through Html.fromHtml, so markup in the format string is
         // rendered; an empty version from getAppVersion still formats, leaving that slot blank.
         textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getAppVersion(context)})));
      }

      textView = (TextView)view.findViewById(R.id.app_developer);
      if(textView != null) {
         textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b>sampledev</b>"})));
         textView.setVisibility(View.VISIBLE);
      }

      textView = (TextView)view.findViewById(R.id.build_version);
      if(textView != null) {
         textView.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.2/336"}));
      }

      textView = (TextView)view.findViewById(R.id.copyright);
      if(textView != null) {
         textView.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
      }

      View child = view.findViewById(R.id.about_separator);
      if(child != null) {
         child.setVisibility(View.VISIBLE);
      }

      child = view.findViewById(R.id.about_andromo);
      if(child != null) {
         child.setVisibility(View.GONE);
      }

      child = view.findViewById(R.id.andromo_logo);
      if(child != null) {
         child.setVisibility(View.GONE);
      }

      child = view.findViewById(R.id.andromo_banner);
      if(child != null) {
         child.setVisibility(View.GONE);
      }

      textView = (TextView)view.findViewById(R.id.custom_text);
      if(textView != null) {
         textView.setVisibility(View.GONE);
      }

      // The analytics notice is hidden whatever initialize does.
      AnalyticsHelper.initialize();
      child = view.findViewById(R.id.analytics_notice);
      if(child != null) {
         child.setVisibility(View.GONE);
      }

      // The positive button has a null listener, so tapping it only dismisses the dialog.
      return (new AlertDialog.Builder(themedContext)).setTitle(title).setView(view).setPositiveButton(17039370, (DialogInterface.OnClickListener)null).setIcon(R.drawable.ic_launcher_icon).create();
   }

   /**
    * Returns the versionName from this app's own package info, or an empty string when the package
    * lookup throws NameNotFoundException.
    */
   private static String getAppVersion(Context context) {
      String version = "";

      try {
         version = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         ;
      }

      return version;
   }
}
