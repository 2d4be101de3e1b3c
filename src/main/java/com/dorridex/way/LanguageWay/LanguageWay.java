/*
 * Runs the app's main menu and gates it behind a device-bound registration. onCreate reads the
 * "twr" preferences and accepts the install only if the "registered" flag is set, the stored
 * dev_id equals this device's ANDROID_ID and a reg_id exists. An accepted install gets the bundled
 * SQLite database copied into the databases folder. Otherwise a full-screen dialog posts the
 * serial to an activation server through Volley, and a positive reply stores the registration and
 * restarts the activity so onCreate runs again. The eleven menu buttons launch list, speech and
 * help screens, passing the chosen category through the static cat_id. A separate key check runs
 * through request code 2030 and onActivityResult, which share marker entries in the activity's own
 * preferences.
 */
package com.dorridex.way.LanguageWay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageWay extends Activity {
    /**
     * Category number written by ShowMainPage just before it starts the list screen; the intent's
     * bundle is empty, so this static field is the only place the choice is kept.
     */
    public static int cat_id = 1;
    /**
     * Used both as the asset name to read and as the file name under DB_PATH in copyDatabase.
     */
    public static String DB_NAME = "db_LW2.sqlite";

    /**
     * Help-background counter cycled by the eleventh button; it starts at 0, so the first click
     * loads "1.jpg".
     */
    int mod = 0;
    /**
     * Filled in onCreate from btn1..btn11 in order, so index n holds button n+1.
     */
    ImageButton[] btnMain = new ImageButton[11];
    /**
     * Holds "1" until onCreate's registered branch replaces it with the databases folder, which
     * copyDatabase is only called after.
     */
    public String DB_PATH = "1";
    private Dialog regDialog;
    /**
     * ANDROID_ID read in onCreate; it is sent as device_id and stored as dev_id, and a later
     * launch compares the two to bind the registration to this device.
     */
    private String deviceId;
    /**
     * Created by StartServiceTask.onPreExecute; onPause dismisses it if it is still showing.
     */
    private ProgressDialog prg_di_conect;


    /**
     * Back cancels the dialog, but a touch outside does not, and cancelling finishes the activity
     * rather than leaving the unregistered menu usable behind it.
     */
    public void showRegistrationDialog() throws IOException, XmlPullParserException {
        regDialog = new Dialog(LanguageWay.this);
        regDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        regDialog.setCancelable(true);
        regDialog.setCanceledOnTouchOutside(false);

        regDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // The layout must be set before findViewById on the dialog, or the lookups return null.
        regDialog.setContentView(R.layout.activity_register);
        View btnSubmit = regDialog.findViewById(R.id.btnSubmit);
        final EditText txtPhoneNumber = regDialog.findViewById(R.id.txtPhoneNumber);
        final EditText txtSerialNumber = regDialog.findViewById(R.id.txtSerialNumber);
        // Both fields are sent as typed with no checks; a JSONException from building the request
        // body is only printed.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    performRegister(txtPhoneNumber.getText().toString(),
                            txtSerialNumber.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // getWindow can return null. copyFrom keeps the existing attributes while width and height
        // are widened so the transparent-background layout fills the screen.
        Window dialogWindow = regDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogWindow.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            dialogWindow.setAttributes(lp);
        }
        regDialog.show();
    }

    /**
     * Builds {app_id: 2, device_id, active_code, additional_info: [{phone_number}]} and queues a
     * POST on a new request queue. The call returns at once, and the outcome arrives later in the
     * listeners below on the main thread.
     */
    public void performRegister(final String phoneNumber, final String serialNumber) throws JSONException {
        final RequestQueue queue = Volley.newRequestQueue(LanguageWay.this);
        String url = "http://activation-server.example/api/licensing/register";

        JSONObject phoneInfo = new JSONObject();
        phoneInfo.put("phone_number", phoneNumber);
        JSONArray additionalInfo = new JSONArray();
        additionalInfo.put(phoneInfo);
        JSONObject body = new JSONObject();
        body.put("app_id", 2);
        body.put("device_id", deviceId);
        body.put("active_code", serialNumber);
        body.put("additional_info", additionalInfo);

        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        try {
                            // Only a true is_activated leads to saving; false leaves the dialog
                            // open with no message, and a missing key throws JSONException, which
                            // is printed.
                            if ((Boolean) response.get("is_activated")) {
                                performSuccessfulVerify(phoneNumber, serialNumber);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null networkResponse means no HTTP reply arrived (timeout or no connection). A
                // 404 is reported as an invalid serial, and any other status is shown with its
                // code.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 404)
                        Toast.makeText(LanguageWay.this, "سریال وارد شده معتبر نیست",
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(LanguageWay.this, "مشکل در فعالسازی " + error.networkResponse.statusCode,
                                Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(LanguageWay.this, "فعالسازی ناموفق بود",
                            Toast.LENGTH_SHORT).show();
            }
        }
        );
        // Timeout 10000 ms, one retry, backoff multiplier 1: Volley adds timeout×multiplier on
        // retry, so the second attempt waits 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        queue.add(stringRequest);

    }

    /**
     * Writes the four keys onCreate checks. commit is synchronous, so they are on disk before the
     * delayed restart. After 2000 ms the activity finishes and relaunches its own intent, so
     * onCreate now takes the registered branch.
     */
    private void performSuccessfulVerify(String phoneNumber, String serialNumber) {

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("reg_id", serialNumber);
        editor.putString("dev_id", deviceId);
        editor.putString("phone_number", phoneNumber);
        editor.putBoolean("registered", true);
        editor.commit();
        Toast.makeText(LanguageWay.this, serialNumber + " با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();
        App.getInstanse().mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                startActivity(getIntent());
            }
        }, 2000);
    }

    /**
     * Each resume resets the "inv_us" flag in "some_data_eghra" to false; the check on it has an
     * empty body, so the flag's earlier value changes nothing here.
     */
    @Override
    protected void onResume() {


        super.onResume();

        String s = String.valueOf(50) + String.valueOf(150);

        SharedPreferences _SharedPrefEghra = getSharedPreferences("some_data_eghra", Context.MODE_PRIVATE);


        if (_SharedPrefEghra.getBoolean("inv_us", false)) {


        }
        SharedPreferences.Editor editor = _SharedPrefEghra.edit();
        editor.putBoolean("inv_us", false);
        editor.commit();



    }


    @Override
    protected void onPause() {


        super.onPause();

        // Closes the connection progress dialog when the activity leaves the foreground, so it is
        // not left showing over a paused screen.
        if (prg_di_conect != null && prg_di_conect.isShowing()) {
            prg_di_conect.dismiss();
        }
    }


    /**
     * Non-cancelable dialog with a number-only field for a serial. A valid entry is saved to two
     * preference files and starts the service connection through show_score.
     */
    public void show_register() {
        startSearch(null, false, null, false);
        final EditText input = new EditText(LanguageWay.this);
        // Numeric input for the serial number
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LanguageWay.this);
        alertDialog.setView(input);
        String myMessage = " لطفا شماره سریال خود را برای فعال سازی وارد نمایید";
        myMessage += " جهت اطلاعات بیشتر سایت ";
        myMessage += "WWW.SHOP.EXAMPLE";
        alertDialog.setTitle(myMessage);
        alertDialog.setCancelable(false);

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the search key; all other keys fall through, and
                // setCancelable(false) already stops Back from closing the dialog.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        // A positive button must be declared here so getButton can return it after show; its real
        // behavior is attached below.
        alertDialog.setPositiveButton(
                "فعال سازی",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog dialog = alertDialog.create();
        // getButton returns the button only once the dialog has been shown, so show must come
        // first.
        dialog.show();


        // Replace the positive button handler so the dialog is not closed automatically
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;
                // Only an entry of exactly 13 characters is saved; with the number input type that
                // means 13 digits. A 12-digit entry does nothing and shows no message.
                if (input.getText().toString().length() == 13) {
                    // The serial goes into the app-wide "twr" file and again into this activity's
                    // own preferences, together with profile keys whose values equal their names.
                    final SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("ss1", input.getText().toString());
                    edit.commit();

                    SharedPreferences _SharedPref = getPreferences(MODE_PRIVATE);
                    SharedPreferences.Editor editor = _SharedPref.edit();
                    editor.putString("s_Nickname", "s_Nickname");
                    editor.putString("sPassword", "sPassword");
                    editor.putString("sName", "sName");
                    editor.putString("sEmail", "sEmail");
                    editor.putString("sCountry", "sCountry");
                    editor.putString("sCity", "sCity");
                    editor.putString("sPostalCode", "sPostalCode");

                    editor.putString("ss1", input.getText().toString());

                    editor.commit();
                    // Starts the service connection only after both commits have finished.
                    show_score();
                }
                if (wantToCloseDialog) {
                    dialog.dismiss();
                }
            }
        });

    }


    /**
     * Runs StartServiceTask with an intent for IMService; AsyncTask.execute must be called on the
     * main thread. An exception raised while starting it is shown as a long toast.
     */
    public void show_score() {
        try {
            Log.v("XMPP", "Connecting...");

            Intent intentService = new Intent(LanguageWay.this, IMService.class);
            new StartServiceTask().execute(intentService);

        } catch (Exception e) {
            Toast.makeText(LanguageWay.this,
                    "Problem on connect: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Missing entries read as "not_registered". Crashlytics gets the device id as the user
     * identifier and "phone/serial" as the name, which requires Fabric to be initialized first, as
     * onCreate does.
     */
    private void logUser() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", MODE_PRIVATE);
        String phone = prefs.getString("phone_number", "not_registered");
        String serial = prefs.getString("reg_id", "not_registered");
        String dev_id = prefs.getString("dev_id", "not_registered");
        Crashlytics.setUserIdentifier(dev_id);
        Crashlytics.setUserName(phone + "/" + serial);
    }

    /**
     * Order matters here: Fabric is set up before logUser, and setContentView runs before the
     * findViewById calls.
     */
    @SuppressLint("HardwareIds")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", MODE_PRIVATE);
        // The locale entry is overwritten with "fa" on every start.
        prefs.edit().putString("LOCALE", "fa").commit();


        Fabric.with(LanguageWay.this, new Crashlytics());
        logUser();
        setContentView(R.layout.main_menu);


        btnMain[0] = (ImageButton) findViewById(R.id.btn1);
        btnMain[1] = (ImageButton) findViewById(R.id.btn2);
        btnMain[2] = (ImageButton) findViewById(R.id.btn3);
        btnMain[3] = (ImageButton) findViewById(R.id.btn4);
        btnMain[4] = (ImageButton) findViewById(R.id.btn5);
        btnMain[5] = (ImageButton) findViewById(R.id.btn6);
        btnMain[6] = (ImageButton) findViewById(R.id.btn7);
        btnMain[7] = (ImageButton) findViewById(R.id.btn8);
        btnMain[8] = (ImageButton) findViewById(R.id.btn9);
        btnMain[9] = (ImageButton) findViewById(R.id.btn10);
        btnMain[10] = (ImageButton) findViewById(R.id.btn11);


        // Button-to-action map: btn1→4, btn2→2, btn3→6, btn4→8, btn5 speech, btn6→7, btn7→1,
        // btn8→5, btn9→3, btn10→9, btn11 help.
        btnMain[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMainPage(4);
            }
        });

        btnMain[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMainPage(2);
            }
        });

        btnMain[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMainPage(6);
            }
        });

        btnMain[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMainPage(8);
            }
        });

        btnMain[4].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowVoiceTranslator();
            }
        });
        btnMain[5].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMainPage(7);
            }
        });

        btnMain[6].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMainPage(1);
            }
        });

        btnMain[7].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMainPage(5);
            }
        });

        btnMain[8].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMainPage(3);
            }
        });


        btnMain[9].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMainPage(9);
            }
        });
        btnMain[10].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mod cycles 1..6: from 6 the increment gives 7, which wraps to 1.
                mod++;
                if (mod == 7) {
                    mod = 1;
                }
                // The scale fits the asset to the screen per axis: a 360×640 image on a 720×1280
                // display gets factors 2.0 and 2.0. ShowHelp runs even when the asset fails to
                // open.
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                float d_w = display.getWidth();
                float d_h = display.getHeight();
                Bitmap tmp_back1 = null;
                try {
                    InputStream asset = getAssets().open(mod + ".jpg");
                    tmp_back1 = BitmapFactory.decodeStream(asset);
                    asset.close();
                    Matrix matrix1 = new Matrix();
                    matrix1.postScale(d_w / tmp_back1.getWidth(), d_h / tmp_back1.getHeight());
                    Bitmap bak_main_help = Bitmap.createBitmap(tmp_back1, 0, 0, tmp_back1.getWidth(), tmp_back1.getHeight(), matrix1, false);
                    Canvas canvas = new Canvas();
                    canvas.drawBitmap(bak_main_help, 0, 0, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ShowHelp();
            }
        });

        // All three must hold. A copied preferences file from another device fails on dev_id, and
        // with no stored dev_id the default "UNKNOWN" never matches.
        if (prefs.getBoolean("registered", false) &&
                prefs.getString("dev_id", "UNKNOWN").equals(deviceId) &&
                prefs.contains("reg_id")) {
            if (Build.VERSION.SDK_INT > 9) {
                // permitAll lifts StrictMode thread checks for this thread, so the disk copy below
                // runs on the main thread without being flagged.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            prefs.getLong("rqp", 0L);

            try {
                // Set before copyDatabase, which builds its paths from this value.
                DB_PATH = "data/data/" + getPackageName() + "/databases/";
                copyDatabase();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                // The menu buttons are already wired behind this dialog; cancelling it finishes
                // the activity.
                showRegistrationDialog();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Request code 20 is shared with ShowHelp; onActivityResult acts only on 2030, so results from
     * both are ignored.
     */
    void ShowVoiceTranslator() {
        Intent speechShow = new Intent(this, Speech.class);
        final Bundle b = new Bundle();
        speechShow.putExtras(b);
        startActivityForResult(speechShow, 20);
    }


    void ShowHelp() {
        Intent helpShow = new Intent(this, Help.class);
        final Bundle b = new Bundle();
        helpShow.putExtras(b);
        startActivityForResult(helpShow, 20);
    }

    /**
     * Stores the category statically, then starts the list screen with request code 1.
     */
    void ShowMainPage(int category) {
        cat_id = category;
        Intent listShow = new Intent(this, list.class);
        final Bundle b = new Bundle();
        listShow.putExtras(b);
        startActivityForResult(listShow, 1);
    }

    private void copyDatabase() throws IOException {
        File f = new File(DB_PATH);
        // Copies only when the target file is absent, so an existing database is never overwritten
        // by the asset.
        if (!new File(DB_PATH + DB_NAME).exists()) {
            f.mkdirs();
            f.createNewFile();

            // Open the bundled db as the input stream
            InputStream input = getBaseContext().getAssets().open(DB_NAME);
            String outputFileName = DB_PATH + DB_NAME;
            OutputStream output = new FileOutputStream(outputFileName);
            // Copy the asset into the databases folder
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so copying stops there; data moves in 1024-byte
            // chunks.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
            output.close();
            input.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from show_active_key (2030) are handled. Any result code other than 500,
        // such as 0 when the user backs out, finishes the activity. data must carry extras "c_key"
        // and "u_key".
        if (requestCode == 2030) {
            if (resultCode == 500) {
                // Digit table used to derive the expected key (placeholder values)
                int[] lst_key = new int[51];

                String key_company = data.getExtras().getString("c_key");
                String user_key = data.getExtras().getString("u_key");

                String my_key = "MASTER_KEY_PLACEHOLDER";

                String must_key = "";
                Toast.makeText(LanguageWay.this, user_key.substring(0, 1), Toast.LENGTH_SHORT).show();
                // For each position i, y = digit(i) + 5 + previous digit (0 at i=0) + i + 1. For
                // "12": i=0 gives 1+5+0+0+1 = 7, i=1 gives 2+5+1+1+1 = 10, and lst_key[y] is
                // appended each time. For a 10-digit key the largest y is 9+5+9+9+1 = 33, within
                // the table's 51 slots.
                for (int i = 0; i < user_key.length(); i++) {
                    int x = 0;
                    if (i > 0) {
                        x = Integer.valueOf(user_key.substring(i - 1, i));
                    }
                    int y = Integer.valueOf(user_key.substring(i, i + 1)) + 5 + x + i + 1;
                    must_key += String.valueOf(lst_key[y]);
                }

                // The single | evaluates both comparisons, and either case-insensitive match is
                // accepted. Success stores 110 under user_key, the marker show_active_key looks
                // for.
                if (key_company.equalsIgnoreCase(my_key) | key_company.equalsIgnoreCase(must_key)) {
                    SharedPreferences _SharedPref = getPreferences(MODE_PRIVATE);
                    SharedPreferences.Editor editor = _SharedPref.edit();
                    editor.putInt(user_key, 110);
                    editor.commit();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Appends "SiGnAl" to the telephony device id, writes each character's code as decimal, and
     * keeps characters 1..10. The suffix alone contributes 15 digits, so the substring always
     * fits. Example: "35" becomes "5153831057111065108", then "1538310571".
     */
    public void show_active_key() {
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String uid = tManager.getDeviceId();

        String user_key = "";
        uid += "SiGnAl";

        for (int i = 0; i < uid.length(); i++) {
            user_key += (int) uid.charAt(i);
        }
        user_key = user_key.substring(1, 11);

        boolean b_r_checked = false;
        SharedPreferences _SharedPref = getPreferences(MODE_PRIVATE);
        // 110 is the marker onActivityResult writes after a successful key check.
        if (_SharedPref.getInt(user_key, 0) == 110)
            b_r_checked = true;

        // Launches the start_day screen with user_key only when the marker is absent; its result
        // returns to onActivityResult under 2030.
        if (b_r_checked != true) {
            Intent start_day = new Intent(this, start_day.class);
            final Bundle b = new Bundle();
            b.putString("user_key", user_key);
            start_day.putExtras(b);
            startActivityForResult(start_day, 2030);
        }
    }

    /**
     * onPreExecute shows the progress dialog on the main thread; doInBackground attaches a bundle
     * of keys whose values equal their names and starts the service; onPostExecute closes the
     * dialog. Only the first intent passed in is used.
     */
    private class StartServiceTask extends AsyncTask<Intent, Void, String> {

        @Override
        protected void onPreExecute() {
            prg_di_conect = new ProgressDialog(LanguageWay.this);
            prg_di_conect.setMessage("Connecting to server ...");
            prg_di_conect.show();
        }

        @Override
        protected String doInBackground(Intent... intents) {
            Log.v("XMPP", "background connection work");

            Bundle b = new Bundle();

      			b.putString("s_Nickname", "s_Nickname");
      			b.putString("sPassword", "sPassword");
      			b.putString("sName", "sName");
      			b.putString("sEmail", "sEmail");
      			b.putString("sCountry", "sCountry");
      			b.putString("sCity", "sCity");
      			b.putString("sPostalCode", "sPostalCode");
      			b.putString("score_1", "score_1");
      			b.putString("all_try_1", "all_try_1");
      			b.putString("ayeh_try_1", "ayeh_try_1");
      			b.putString("sura_try_1", "sura_try_1");
      			b.putString("score_7", "score_7");
      			b.putString("all_try_7", "all_try_7");
      			b.putString("ayeh_try_7", "ayeh_try_7");
      			b.putString("sura_try_7", "sura_try_7");
      			b.putString("score_all", "score_all");
      			b.putString("all_try_all", "all_try_all");
      			b.putString("ayeh_try_all", "ayeh_try_all");
      			b.putString("sura_try_all", "sura_try_all");
            intents[0].putExtras(b);

            // startService only queues the start, so the progress dialog closes once the request
            // is handed off, not when the service finishes connecting.
            startService(intents[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            prg_di_conect.dismiss();
        }
    }


}
