/*
 * Lists font names in a ListView. When the user confirms a choice, it applies the font through
 * AppHelper and starts ExitAndReLaunchActivity behind a progress dialog. The constructor builds
 * the name list once: "default" first, then each default_fonts entry unchanged, then each
 * preloaded_fonts entry, with the folder and any .xml or .ttf extension stripped. Each bind checks
 * network availability to decide whether the list is filled. showDialog then either styles the
 * dialog or shows an alert and dismisses it. The context passed in must be an Activity, because it
 * is cast to one in several places.
 */
package com.teldemex.app.remindnote.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldemex.app.remindnote.ExitAndReLaunchActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.FontListAdapter;
import app.helper.ThemeHelper;

import java.util.ArrayList;

public class FontSelectionDP extends DialogPreference {

    ListView fontList;
    FontListAdapter adapter;
    ThemeHelper viewHelper;
    /**
     * Stays null until a row is tapped; while it is null, onDialogClosed ignores the positive
     * button.
     */
    String selectedFont=null;
    private Context context;
    AppHelper fontManager;
    RemindNoteApp  app;
    ProgressDialog progressDialog;
    /**
     * Set by the network check in onBindDialogView and read by showDialog after the superclass has
     * bound the view.
     */
    boolean fontsLoaded;
    Handler handler;
    private ArrayList fontNames;

    public FontSelectionDP(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fontsLoaded=false;
        fontManager =new AppHelper(context);
        // The cast throws ClassCastException unless the context given to the constructor is an
        // Activity.
        app= (RemindNoteApp) ((Activity)this.context).getApplicationContext();
        setDialogLayoutResource(R.layout.font_selection_list);
        setPositiveButtonText(R.string.set);
        setNegativeButtonText(R.string.cancel);
        setDialogIcon(R.mipmap.ic_launcher);
        progressDialog=new ProgressDialog((Activity) this.context);

        String[] assetFonts = this.context.getResources().getStringArray(R.array.default_fonts);
        String[] xmlFonts = this.context.getResources().getStringArray(R.array.preloaded_fonts);
        handler=new Handler();

        fontNames = new ArrayList();
        // "default" takes position 0, ahead of all resource entries.
        fontNames.add("default");    // manually adding default font
        for(int i=0;i<assetFonts.length;i++){
            fontNames.add(assetFonts[i].toString());
       }
        for(int i=0;i<xmlFonts.length;i++){
           String fontName=xmlFonts[i].toString();
           // An entry containing "xml" must contain ".xml"; otherwise indexOf returns -1 and
           // substring throws. Entries with neither extension are added unchanged.
           if(fontName.contains("xml")){
               int slashIndex=fontName.lastIndexOf("/");
               int extensionIndex=fontName.indexOf(".xml");
               fontName=fontName.substring(slashIndex+1,extensionIndex);
           }
           else if(fontName.contains("ttf")){
               // For example, "font/lato.ttf" gives slashIndex 4 and extensionIndex 9, so
               // substring(5, 9) yields "lato".
               int slashIndex=fontName.lastIndexOf("/");
               int extensionIndex=fontName.indexOf(".ttf");
               fontName=fontName.substring(slashIndex+1,extensionIndex);
           }
           fontNames.add(fontName);
       }

    }

    /**
     * The anonymous click listener uses this static accessor to reach the private context.
     */
    static Context contextOf(FontSelectionDP preference){
        return preference.context;
    }

    private void showProgress(String msg){
        this.progressDialog.setMessage(msg);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.show();
    }

    public void showFontPicker(){
        // Passing null opens the dialog with no saved dialog state.
        showDialog(null);
    }

    @Override
    protected void onBindDialogView(View view) {
        viewHelper =new ThemeHelper((Activity)context);
        fontList= (ListView) view.findViewById(R.id.lvFontList);

        // Check for network availability
        boolean connected= fontManager.isNetworkAvailable(context);
        // The check runs on every bind, so fontsLoaded reflects the latest opening.
        fontsLoaded=connected;

        if(connected){
             adapter =new FontListAdapter(context, R.layout.font_selection_list_adapter, fontNames);
             fontList.setAdapter(adapter);
             fontList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
             fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView selectedName = view.findViewById(R.id.tvFontName);
                selectedFont=selectedName.getText().toString();
                // Removes the highlight from each row before highlighting the tapped one.
                // getChildAt covers only rows currently laid out and returns null past them, hence
                // the null check.
                for (int i = 0; i < fontList.getAdapter().getCount(); i++) {
                    View child = fontList.getChildAt(i);
                    if (child != null) {
                        viewHelper.setTransparentBackground(contextOf(FontSelectionDP.this),child);

                    }
                }
                viewHelper.applyThemeSelectableBackground(contextOf(FontSelectionDP.this),view);
            }
        });}

        // The superclass bind runs after the list is set up.
        super.onBindDialogView(view);
    }

    @Override
    protected View onCreateDialogView() {
         return  super.onCreateDialogView();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Pressing Set without tapping a row applies nothing, because both conditions must hold.
        if (positiveResult && selectedFont != null) {
            fontManager.applyFontTheme((Activity) context,selectedFont);
            setSummary(selectedFont+"font");

            //Show Progress Dialog and exit the app for font change to take effect
            showProgress(context.getResources().getString(R.string.restart_app));
            // The progress dialog is handed to the application object before the relaunch activity
            // starts.
            app.setSyncDialog(this.progressDialog);

            // Restart the app through a separate activity
            Intent i= new Intent(this.context, ExitAndReLaunchActivity.class);
            i.putExtra("SETTING_FONT",true);
            context.startActivity(i);



        }

    }


    @Override
    public void onDismiss(DialogInterface dialog) {

        if(handler!=null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDismiss(dialog);


    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
    }

    @Override
    protected void showDialog(Bundle state) {
         // super.showDialog creates the dialog and runs onBindDialogView, which sets fontsLoaded
         // before the check below reads it.
         super.showDialog(state);

         if(!fontsLoaded){
             fontManager.showAlert((Activity)this.context,this.context.getResources().getString(R.string.alert),this.context.getResources().getString(R.string.network_error_font),true);
             // When offline, the dialog is dismissed at once so only the alert stays visible.
             if ((getDialog() != null) && (getDialog().isShowing()))
                 getDialog().dismiss();
         }
         else{
             // The cast relies on DialogPreference building its dialog with AlertDialog.Builder.
             fontManager.styleDialog((AlertDialog)getDialog(),(Activity)this.context,false);
         }

    }
}
