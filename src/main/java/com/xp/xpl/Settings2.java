/*
 * Shows a grid of seven settings rows and opens a dialog for whichever row the user clicks.
 * onCreate reads the activation code and message from the launching Intent, the stored password
 * from the "MyPrefsNew" preferences and the security mode from the default preferences. It then
 * builds one SettingsItem per icon, whose id is its index as a string. The click listener
 * dispatches on that id: language and security choices go to the default preferences, while
 * passwords, the activation reset and the HASH reset go to "MyPrefsNew". storagePassword is kept
 * in a field and updated with each password write, so later dialogs on the same screen check
 * against the new value.
 */
package com.xp.xpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import h5.DatabaseHelper;

import app.adapter.SettingsRowAdapter;

import j5.SettingsItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class Settings2 extends Activity {
    GridView settingsGrid;
    SettingsRowAdapter adapter;
    /**
     * Static, so these values are shared by every instance of the activity and are overwritten
     * each time onCreate runs.
     */
    static String activationCode, message;
    /**
     * storagePassword mirrors STORAGE_PASSWORD, and null or empty means no password is set;
     * alternatePassword is accepted in its place wherever an existing password is checked;
     * securityMode holds the last chosen security index as a string.
     */
    String versionName, storagePassword,alternatePassword,securityMode;
    Global app;

    TextView mainText;
    /**
     * settingsPrefs is the default preferences file holding language_list and security_list;
     * appPrefs is "MyPrefsNew", holding STORAGE_PASSWORD, LANGUAGE, ACTIVECODE_SHARE, UID_SHARE
     * and HASH.
     */
    SharedPreferences settingsPrefs,appPrefs;
    /**
     * Shared between the security list dialog and its password confirmation dialog: the
     * security_list edit staged in the first is committed later by the second.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * titles, iconIds and values are parallel arrays, so index i of each forms row i; all three
     * hold seven entries.
     */
    String[] titles;
    int[] iconIds;
    ArrayList<SettingsItem> items;
    String[] values;

    /**
     * Builds a locale from the given language and the fixed country "TN", makes it the default and
     * applies it to this activity's resources, then saves the language code under LANGUAGE. The
     * activity is not recreated here, so text already on screen keeps its old language.
     */
    public void setLanguage(String lang)
    {
        Locale locale = new Locale(lang, "TN");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // appPrefs must already be assigned, which onCreate does before any dialog can call this
        // method.
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString("LANGUAGE",lang);
        editor.commit();

    }
    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Enable FLAG_KEEP_SCREEN_ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.settings);
        new DatabaseHelper(getBaseContext());


        // The cast requires the application class to be Global; a different application class
        // throws ClassCastException here.
        app = (Global) getApplicationContext();
        alternatePassword = app.getAlternatePassword();

        this.settingsGrid = findViewById(R.id.gridview_settings);
        this.mainText = findViewById(R.id.main_text);

        // getExtras() must return a non-null Bundle, so this activity has to be started with
        // extras.
        activationCode = getIntent().getExtras().getString("ACTIVECODE");
        getIntent().getExtras().getString("UID");
        getIntent().getExtras().getString("SERIAL");
        getIntent().getExtras().getString("MODEL");
        // MSG must be present and at least nine characters long, because it is cut with
        // substring(9) below.
        message = getIntent().getExtras().getString("MSG");

        items = new ArrayList<>();
        appPrefs= getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        storagePassword = appPrefs.getString("STORAGE_PASSWORD", null);
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to "1" when no security mode has been chosen yet.
        securityMode = settingsPrefs.getString("security_list","1");

        try {
            versionName = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version row shows the literal text "Null".
            versionName = "Null";
            e.printStackTrace();
        }
        // Row 0 shows the entry of R.array.language at the index stored in language_list, so a
        // stored "2" shows the third entry. Row 3 shows MSG minus its first nine characters and
        // row 4 the activation code. A non-numeric or out-of-range stored index throws here.
        values = new String[]{getResources().getStringArray(R.array.language)[Integer.valueOf(settingsPrefs.getString("language_list","1"))],""
                ,"",message.substring(9),activationCode,"",versionName};
        iconIds = new int[]{R.drawable.ic_outline_language_24,R.drawable.ic_outline_security_24,R.drawable.ic_outline_screen_lock_landscape_24
                , R.drawable.ic_outline_account_box_24,R.drawable.ic_outline_password_24,R.drawable.ic_outline_system_update_24
                ,R.drawable.ic_outline_info_24};
        titles = new String[]{getResources().getString(R.string.language_prompt),getResources().getString(R.string.security_prompt)
                ,getResources().getString(R.string.security_info_prompt),getResources().getString(R.string.acount_info_prompt)
                ,getResources().getString(R.string.change_code_prompt),getResources().getString(R.string.force_update_prompt)
                ,getResources().getString(R.string.version_prompt)};
        // Loops over iconIds.length, so titles and values must hold at least as many entries as
        // iconIds.
        for (int i = 0; i < iconIds.length; i++) {
            // The id is the row index as a string, so row 4 gets "4", which the click listener
            // routes to the activation code dialog.
            SettingsItem item = new SettingsItem(i+"", iconIds[i], titles[i], values[i]);
            items.add(item);
        }
        this.adapter = new SettingsRowAdapter(getBaseContext(), R.layout.row_settings, items);
        this.settingsGrid.setAdapter(this.adapter);
        // Starts with the label of the first row until a row is selected or clicked.
        this.mainText.setText(items.get(0).getLabel());


        // Selection events come from focus movement, such as keys or D-pad, and clicks come from
        // touch; both keep mainText in step with the current row.
        this.settingsGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected( AdapterView<?> adapterView,  View view, int i, long j) {
                mainText.setText(items.get(i).getLabel());
            }

            public void onNothingSelected( AdapterView<?> adapterView) {
            }
        });

        this.settingsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick( AdapterView<?> adapterView,  final View view, final int position, long j) {

                mainText.setText(items.get(position).getLabel());

                AlertDialog.Builder dialog;
                // Ids are compared as strings, matching the i+"" built in the loop above.
                if (items.get(position).getId().equals("0"))
                {
                    dialog = new AlertDialog.Builder(Settings2.this);
                    dialog.setTitle(getResources().getString(R.string.language_prompt));
                    dialog.setItems(getResources().getStringArray(R.array.language), new  DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialogInterface, int j) {

                            // The chosen index is committed before the switch, so choosing index 0
                            // is still saved and shown in row 0 the next time onCreate runs, even
                            // though it changes no locale.
                            prefsEditor = settingsPrefs.edit();
                            prefsEditor.putString("language_list", String.valueOf(j));
                            prefsEditor.commit();
                            dialogInterface.dismiss();

                            // Maps the list index to a language code: 1 is "en" and 6 is "ar".
                            // Index 0, or any index past 6, reaches default and returns with the
                            // locale unchanged.
                            switch (j)
                            {
                                case 1:
                                    setLanguage("en");
                                    break;
                                case 2:
                                    setLanguage("fr");
                                    break;
                                case  3:setLanguage("de");
                                    break;

                                case 4:
                                    setLanguage("es");
                                    break;
                                case 5:
                                    setLanguage("it");
                                    break;
                                case 6:
                                    setLanguage("ar");
                                    break;
                                default:
                                    return;
                            }
                        }
                    });
                    dialog.show();
                }
                else if(items.get(position).getId().equals("1"))
                {
                    dialog = new AlertDialog.Builder(Settings2.this);
                    dialog.setTitle(getResources().getString(R.string.security_prompt));
                    dialog.setItems(getResources().getStringArray(R.array.security), new  DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialogInterface, int j) {
                            prefsEditor = settingsPrefs.edit();
                            prefsEditor.putString("security_list", String.valueOf(j));
                            // While a password is stored, a mode other than "1" is saved only once
                            // that password is confirmed below.
                            if (j == 1 || storagePassword == null || storagePassword.isEmpty()) {
                                prefsEditor.commit();
                            }
                            // Set before any confirmation, so this in-memory value holds the new
                            // choice even when the stored security_list keeps its old one.
                            securityMode = String.valueOf(j);
                            dialogInterface.dismiss();
                            AlertDialog.Builder alertDialog2;
                            // Only mode "1" leads to creating a password, and only when none is
                            // stored yet. Every other mode leads to confirming the existing
                            // password, and only when one is stored, and the choice is saved once it
                            // is confirmed. Otherwise the choice is saved with no further dialog.
                            if(securityMode.equals("1"))
                            {
                                if(storagePassword == null || storagePassword.isEmpty())
                                {
                                    // The Material alert theme is used only from API 21 on; older
                                    // versions fall back to the default dialog theme.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        alertDialog2 =  new AlertDialog.Builder(Settings2.this, android.R.style.Theme_Material_Dialog_Alert);
                                    }
                                    else
                                    {
                                        alertDialog2 = new AlertDialog.Builder(Settings2.this);
                                    }
                                    LinearLayout lina = new LinearLayout(Settings2.this);
                                    // A vertical layout stacks the password entry fields in a
                                    // single column.
                                    lina.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation

                                    final EditText
                                            edittext2 = new EditText(Settings2.this);
                                    edittext2.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
                                    // A numeric keypad with masked entry.
                                    edittext2.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                                    lina.addView(edittext2);

                                    final EditText
                                            edittext3 = new EditText(Settings2.this);
                                    edittext3.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
                                    edittext3.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                                    lina.addView(edittext3);

                                    alertDialog2
                                            .setTitle(getResources().getString(R.string.Settings_java_configuration_new_password))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // If the two entries differ, nothing is saved and
                                                    // the dialog just closes. Two empty entries match
                                                    // and store an empty string, which the rest of the
                                                    // screen treats as no password.
                                                    String pass2 = edittext2.getText().toString(), pass3 = edittext3.getText().toString();
                                                    if (pass2.equals(pass3)) {

                                                        SharedPreferences.Editor editor = appPrefs.edit();
                                                        editor.putString("STORAGE_PASSWORD",edittext3.getText().toString());
                                                        editor.commit();
                                                        // Updating the field lets the other dialogs on this
                                                        // screen check against the new password without
                                                        // re-reading preferences.
                                                        storagePassword = pass3;
                                                    }

                                                }
                                            })

                                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).setView(lina).show();
                                }
                            }
                            else
                            {
                                if(storagePassword != null && !storagePassword.isEmpty())
                                {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        alertDialog2 =  new AlertDialog.Builder(Settings2.this, android.R.style.Theme_Material_Dialog_Alert);
                                    }
                                    else
                                    {
                                        alertDialog2 = new AlertDialog.Builder(Settings2.this);
                                    }
                                    LinearLayout lina = new LinearLayout(Settings2.this);
                                    lina.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation
                                    final EditText
                                            edittext2 = new EditText(Settings2.this);
                                    // The confirmation dialog has a single field and no hint; its
                                    // entry is checked against the stored or alternate password.
                                    edittext2.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                                    lina.addView(edittext2);
                                    alertDialog2
                                            .setTitle(getResources()
                                                    .getString(R.string.Settings_java_confirmation_password))
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String pass3 = edittext2.getText().toString();
                                                    // Either the stored password or the alternate
                                                    // password confirms the change. On a mismatch or
                                                    // Cancel, the staged security_list edit is never
                                                    // committed, so the stored mode stays as it was.
                                                    if (pass3.equals(storagePassword) || pass3.equals(alternatePassword))
                                                    {
                                                        // Commits the editor staged when the security option
                                                        // was picked, which still holds the put from that
                                                        // choice.
                                                        prefsEditor.commit();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).setView(lina).show();
                                }
                            }

                        }
                    });
                    dialog.show();
                }
                else if(items.get(position).getId().equals("2"))
                {
                    // Row 2 changes the password: it asks for the old one and a new one, with no
                    // second entry of the new password.
                    AlertDialog.Builder alertDialog2;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog2 =  new AlertDialog.Builder(Settings2.this, android.R.style.Theme_Material_Dialog_Alert);
                    }
                    else
                    {
                        alertDialog2 = new AlertDialog.Builder(Settings2.this);
                    }

                    LinearLayout lina = new LinearLayout(Settings2.this);
                    lina.setOrientation(LinearLayout.VERTICAL); //1 is for vertical orientation
                    final EditText
                            edittext = new EditText(Settings2.this);
                    edittext.setHint(getResources().getString(R.string.Settings_java_old_password));
                    edittext.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    lina.addView(edittext);
                    final EditText
                            edittext2 = new EditText(Settings2.this);
                    edittext2.setHint(getResources().getString(R.string.Settings_java_new_password));
                    edittext2.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    lina.addView(edittext2);
                    alertDialog2
                            .setTitle(getResources()
                                    .getString(R.string.Settings_java_change_password))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(getResources().getString(R.string.Settings_java_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // With no stored password, nothing is saved; the old password
                                    // field is only disabled before the dialog closes.
                                    if (storagePassword == null || storagePassword.isEmpty())
                                    {
                                        edittext.setEnabled(false);
                                    }
                                    else
                                    {
                                        // The old password may match either the stored or the
                                        // alternate password. The new value is saved as typed, so
                                        // an empty entry stores an empty string, which then counts
                                        // as no password.
                                        if(edittext.getText().toString().equals(storagePassword) || edittext.getText().toString().equals(alternatePassword))
                                        {

                                            SharedPreferences.Editor editor = appPrefs.edit();
                                            editor.putString("STORAGE_PASSWORD",edittext2.getText().toString());
                                            editor.commit();
                                            storagePassword = edittext2.getText().toString();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Settings_java_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setView(lina).show();

                }
                else if(items.get(position).getId().equals("3"))
                {
                }
                else if(items.get(position).getId().equals("4"))
                {
                    // Row 4 clears the saved activation code and UID after a YES, then opens
                    // Intro.
                    dialog = new AlertDialog.Builder(Settings2.this);
                    dialog.setTitle(getResources().getString(R.string.change_code_prompt));
                    dialog.setMessage(getResources().getString(R.string.change_code_desc));
                    dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                            SharedPreferences.Editor editor = appPrefs.edit();
                            // Passing null to putString removes the key, so both stored values are
                            // gone after the commit.
                            editor.putString("ACTIVECODE_SHARE",null);
                            editor.putString("UID_SHARE",null);
                            editor.commit();
                            Intent myIntent = new Intent(Settings2.this,Intro.class);
                            // Intro is started without finishing this activity, so Settings2 stays
                            // on the back stack beneath it.
                            Settings2.this.startActivity(myIntent);
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                }
                else if(items.get(position).getId().equals("5"))
                {
                    // Row 5 wipes local data after a YES and sends the user to Login.
                    dialog = new AlertDialog.Builder(Settings2.this);
                    dialog.setTitle(getResources().getString(R.string.force_update_prompt));
                    dialog.setMessage(getResources().getString(R.string.force_update_desc));
                    dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Passes the app's internal files directory to Global.clearDirectory
                            // before HASH is reset, so both changes are made before Login starts.
                            app.clearDirectory(new File(getBaseContext().getFilesDir().getPath()));
                            SharedPreferences.Editor editor = appPrefs.edit();
                            // HASH is set to an empty string rather than removed, unlike the keys
                            // cleared in the row 4 handler.
                            editor.putString("HASH", "");
                            editor.commit();
                            // Login is started without finishing this activity, leaving Settings2
                            // on the back stack.
                            Intent myIntent = new Intent(Settings2.this,Login.class);
                            Settings2.this.startActivity(myIntent);
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                }
            }
        });

    }

}
