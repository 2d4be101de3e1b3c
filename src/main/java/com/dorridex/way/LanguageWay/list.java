/*
 * Shows one category of phrases or sentences in a chosen input language as a list, shows the
 * matching item in a chosen output language, and plays each item's audio clip, which is cut out of
 * a packed per-language file in external storage. onCreate restores the language pair and search
 * mode from the "twr" preferences and calls load_data, which fills both static DataProviders and
 * rebuilds the adapter. Before playing a clip or opening the record screen, file_exist_download
 * checks for the language files and offers to fetch any that are missing. A download runs through
 * download_file, the progress-dialog callbacks, ProgressThread and handler_dow, which renames the
 * finished file and chains on to the next missing one.
 */
package com.dorridex.way.LanguageWay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class list extends ListActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Display width and height in pixels, read once in onCreate; draw_sehat sizes the score gauge
     * bitmap and its ticks from them.
     */
    float dw, dh;
    /**
     * Holds the gauge bitmap drawn by draw_sehat. playSound hides it at the start of every clip,
     * and tapping it plays user.wav through user_play.
     */
    ImageView scor_im;
    /**
     * Base folder for every local file; it ends with a slash, so file names such as "play.mp3" or
     * "persian.FWM" are appended to it directly.
     */
    public String sd_path = "b";
    /**
     * True while the sentence list is shown, and false for the word list. It decides whether sound
     * ids come from the DataProvider ch arrays or from getItemID. It starts true, so the first
     * list built in onCreate is the sentence list.
     */
    boolean chek_sen = true;
    MediaPlayer mp;
    Button button;
    TextView selection;
    ListView list_view;
    /**
     * Row index of the selected item in the list currently shown. IconicAdapter highlights this
     * row, and the play and record actions use it to pick the sound id.
     */
    int last_pos = 0;
    /**
     * Language ids here are 1-based: the id minus one indexes language_1. mode_search cycles
     * through 0, 1 and 2, and rec_sear reads it to choose the language pair it sends to the record
     * screen.
     */
    int in_lan = -1, mode_search = 0;
    /**
     * Position in this array equals language id minus one, and the ten show_menu tags 1 to 10 map
     * onto it. The names are used as file name prefixes, for example "Arabic" + "1.FWF", and are
     * passed to other screens as name_lan.
     */
    static String[] language_1 = {"persian", // 0
            "American", // 1
            "British", // 2
            "French", // 3
            "German", // 4
            "spanish", // 5
            "Arabic", // 6
            "Turkish", // 7
            "Azari", // 8
            "China" // 9
    };
    /**
     * 1-based output language id, the same scheme as in_lan; its clips are what a list tap plays.
     */
    int out_lan = -1;

    /**
     * Row layout for the adapter, switched by load_lst to the right-to-left variant for language
     * ids 1 and 7.
     */
    int layoutId = R.layout.row_left_to_right;
    /**
     * Points at one of inputData's own lists, not a copy, so reloading that provider changes what
     * the adapter reads.
     */
    public ArrayList<String> data_show;

    /**
     * These three values are forwarded unchanged in the extras of the tr, Speech and sr screens.
     */
    private String txt_ser = "";
    private int kind_ser = 1;
    private int pos_lst = 0;

    // for voice
    int play_after_find = 1;
    /**
     * sh_draw is the gauge value of the current animation frame and sehat is the value where the
     * animation stops; result code 220 sets sehat and restarts sh_draw at 0.
     */
    int sh_draw = 0;
    int sehat = 0;
    /**
     * Main-thread handler and runnable that step the score animation through p_dr_sehat.
     */
    private final Handler dr_sehat = new Handler();
    private final Runnable p_dr_sehat_run = new Runnable() {
        @Override
        public void run() {
            p_dr_sehat();
        }
    };
    /**
     * Static providers for the input and output languages. load_data refills both through
     * loadData_2, and their arrayList, arrayList_sen and ch fields feed the list, the translation
     * text and the sound ids.
     */
    static DataProvider inputData;
    static DataProvider outputData;

    /**
     * When it is 1, the completion listener set in playSound calls rec_sear as soon as a clip
     * ends. Result code 120 sets it to 1, rec_sear resets it to 0, and onPause sets it to 2 so
     * that leaving the screen stops the relaunch.
     */
    int auto_rect = 0;
    CheckBox cb;

    // download
    public String[] lst_file_Str;
    /**
     * Parallel arrays filled by make_list_download; entry i is the file sd_path + lst_file_Dir[i]
     * + lst_file_Str[i].
     */
    public String[] lst_file_Dir;
    /**
     * Index into the two file arrays for the current download. -1 means none, and 5000 marks a
     * single file outside the list, named by f_single_download.
     */
    static int id_download = -1;
    /**
     * Set while the download prompt is on screen, so that file_exist_download opens only one
     * prompt at a time.
     */
    boolean show_dialog = false;
    public String f_single_download = "";
    static final int PROGRESS_DIALOG = 10;
    ProgressDialog progressDialog;
    ProgressThread progressThread;
    /**
     * Output and input streams of the current download. download_file opens them on its worker
     * thread, and ProgressThread reads, writes and closes them.
     */
    FileOutputStream fos;
    InputStream is;

    /**
     * Created during activity construction, so messages from ProgressThread are handled on the
     * main thread. It ignores the message contents and reads the shared counters instead: -300
     * means the transfer failed, and once the bytes received equal the content length, download.fw
     * is renamed to its target name.
     */
    final Handler handler_dow = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (downoaded_size == -300) {
                url_download = "";
                removeDialog(PROGRESS_DIALOG);
                Toast.makeText(getApplicationContext(), "Connection problem", Toast.LENGTH_SHORT).show();
            } else {
                // Progress counts bytes; onCreateDialog set the dialog maximum to the full content
                // length.
                progressDialog.setProgress(downoaded_size);
                if (downoaded_size == downoad_size) {
                    File from = new File(sd_path + "download.fw");
                    File to;
                    if (id_download == 5000) {
                        to = new File(f_single_download);
                    } else {
                        to = new File(sd_path + lst_file_Dir[id_download] + lst_file_Str[id_download]);
                    }
                    // The file is written under a temporary name and renamed only when complete,
                    // so a file_exist_download check never finds a partially written file.
                    from.renameTo(to);
                    // Clearing the URL marks the download as finished, which lets
                    // file_exist_download prompt again.
                    url_download = "";
                    removeDialog(PROGRESS_DIALOG);
                    // Posting with a delay lets the dialog removal finish before h_downloader
                    // possibly starts the next file.
                    handler_downloader.postDelayed(h_download, 100);
                }
            }
        }
    };
    /**
     * Runs h_downloader once a file has finished; h_downloader starts the next missing file of the
     * list if one remains.
     */
    private final Handler handler_downloader = new Handler();
    private final Runnable h_download = new Runnable() {
        @Override
        public void run() {
            h_downloader();
        }
    };
    /**
     * downoad_size is the server's content length and downoaded_size the running byte count.
     * ProgressThread writes downoaded_size from its own thread, and -300 is its failure signal to
     * handler_dow.
     */
    public int downoad_size = -1, downoaded_size = -1, all_index = -1, indexed = -1;
    /**
     * True while download_all is fetching the whole file list; find_2_download clears it when
     * nothing is missing.
     */
    public boolean find_next_downloadd = false;
    /**
     * Non-empty while a download is in progress; file_exist_download then returns false without
     * opening a prompt.
     */
    String url_download = "";
    /**
     * Base URL prepended to each list entry's folder and name in download_file.
     */
    public String site_path = "b", site_path_onlie = "a";

    // end download

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main);

        // Allows every operation on the main thread under StrictMode, so disk access such as the
        // clip extraction in playSound runs on the UI thread without a policy violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Default folder, which is overwritten just below: the "external_sd" subfolder is
        // preferred when the storage is mounted and that folder already exists.
        sd_path = Environment.getExternalStorageDirectory().getPath() + "/Futureway/Language/";

        site_path = "http://downloads.example/Language/";
        site_path_onlie = "http://downloads.example/Language/";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // We can read and write the media
            sd_path = Environment.getExternalStorageDirectory().getPath() + "/external_sd/Futureway/Language/";
            File dir_sd = new File(sd_path);
            if (!dir_sd.exists()) {
                sd_path = Environment.getExternalStorageDirectory().getPath() + "/Futureway/Language/";
            }
        } else {
            // Load another directory, probably local memory
            sd_path = Environment.getExternalStorageDirectory().getPath() + "/Futureway/Language/";
        }
        // Creates the folder so that later writes of play.mp3 and download.fw have a place to go.
        File dir_sys = new File(sd_path);
        if (!dir_sys.exists()) {
            dir_sys.mkdirs();
        }

        inputData = new DataProvider();
        inputData.setAssetManager(getAssets());

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        dw = display.getWidth();
        dh = display.getHeight();

        outputData = new DataProvider();
        outputData.setAssetManager(getAssets());

        // One player is shared by playSound and user_play, each of which resets it before use;
        // onDestroy releases it.
        mp = new MediaPlayer();

        selection = (TextView) findViewById(R.id.selection);

        scor_im = (ImageView) findViewById(R.id.score);
        scor_im.setVisibility(View.GONE);

        scor_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_play(v);
            }
        });

        ImageView ser = (ImageView) findViewById(R.id.ser);
        ser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unchecking fires onCheckedChanged, which switches the list to words before the
                // search screen opens.
                if (chek_sen) {
                    cb.setChecked(false);
                }
                show_ser();
            }
        });

        ImageView trs = (ImageView) findViewById(R.id.trs);
        trs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Converts the 1-based language id to the index into language_1 that show_tr
                // reads.
                show_tr(in_lan - 1);
            }
        });

        ImageView imgspeech = (ImageView) findViewById(R.id.imgspeech);
        imgspeech.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                show_speech(in_lan - 1);
            }
        });

        ImageView rec = (ImageView) findViewById(R.id.search_out);
        rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rec_sear();

            }
        });

        ImageView tamvoc = (ImageView) findViewById(R.id.tamrin_voc);
        tamvoc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onrec_tamrin(view);
            }
        });

        ImageView flag_out = (ImageView) findViewById(R.id.flag_out_l);

        flag_out.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onlan_out(view);
            }
        });

        ImageView in_flag = (ImageView) findViewById(R.id.in_flag);

        in_flag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onlan_in(view);
            }
        });

        ImageView srch_voc = (ImageView) findViewById(R.id.srch_voc);

        srch_voc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cycles 0, 1, 2, 0 and saves the new mode right away so it survives a restart;
                // load_mode_serach then updates the icon.
                mode_search++;
                if (mode_search > 2)
                    mode_search = 0;
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("mode_search", mode_search);
                editor.commit();
                load_mode_serach();
            }
        });

        selection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onPlayOutputClick(view);
            }
        });

        list_view = (ListView) findViewById(android.R.id.list);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", MODE_PRIVATE);
        // On first run the defaults give language 1 as input and language 2 as output, that is
        // "persian" and "American" in language_1.
        in_lan = prefs.getInt("in_lan", 1);
        out_lan = prefs.getInt("out_lan", 2);
        mode_search = prefs.getInt("mode_search", 0);

        // load_data runs before cb is assigned; this works only because load_data and load_lst
        // never touch the checkbox.
        load_data(in_lan, out_lan);
        load_mode_serach();

        cb = (CheckBox) findViewById(R.id.sen_t);
        cb.setOnCheckedChangeListener(this);

    }

    /**
     * Sets the search-mode button icon for modes 0, 1 and 2; any other value leaves the current
     * icon in place.
     */
    public void load_mode_serach() {
        if (mode_search == 0) {
            ImageView srch_voc = (ImageView) findViewById(R.id.srch_voc);
            srch_voc.setImageResource(R.drawable.in_tr);
        }
        if (mode_search == 1) {
            ImageView srch_voc = (ImageView) findViewById(R.id.srch_voc);
            srch_voc.setImageResource(R.drawable.out_tr);
        }
        if (mode_search == 2) {
            ImageView srch_voc = (ImageView) findViewById(R.id.srch_voc);
            srch_voc.setImageResource(R.drawable.in_out_tr);
        }
    }

    /**
     * Records the new list mode and rebuilds the adapter. Both branches reload, because data_show
     * has to point to the other provider list.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            chek_sen = true;
            // Perform action on clicks, depending on whether it's now checked
            load_lst();
        } else {
            chek_sen = false;
            load_lst(); // Perform action on clicks
        }
    }

    /**
     * Opens the tr screen with request code 20. onActivityResult acts only on request code 2, so
     * nothing returned from this screen is processed here.
     */
    public void show_tr(int id) {
        Intent tr1 = new Intent(this, tr.class);
        Bundle b = new Bundle();
        b.putString("sd_path", sd_path);
        b.putString("name_lan", language_1[id]);
        b.putString("txt_ser", txt_ser);
        b.putInt("pos_lst", pos_lst);
        tr1.putExtras(b);
        startActivityForResult(tr1, 20);
    }

    /**
     * Opens the Speech screen with both language ids and request code 20; as with show_tr, its
     * result is not processed.
     */
    public void show_speech(int id) {
        Intent speech = new Intent(this, Speech.class);
        Bundle b = new Bundle();
        b.putString("sd_path", sd_path);
        b.putString("name_lan", language_1[id]);
        b.putInt("outLanguage", out_lan);
        b.putInt("inLanguage", in_lan);
        b.putString("txt_ser", txt_ser);
        b.putInt("pos_lst", pos_lst);
        speech.putExtras(b);
        startActivityForResult(speech, 20);
    }

    /**
     * Opens the search screen with request code 2, so its result codes 500, 120 and 220 reach
     * onActivityResult.
     */
    public void show_ser() {
        Intent sr1 = new Intent(this, sr.class);
        Bundle b = new Bundle();
        b.putString("sd_path", sd_path);
        b.putString("name_lan", language_1[in_lan - 1]);
        b.putString("txt_ser", txt_ser);
        b.putInt("pos_lst", pos_lst);
        sr1.putExtras(b);
        startActivityForResult(sr1, 2);
    }

    /**
     * Picks the row layout from the input language: ids 1 and 7, "persian" and "Arabic", read
     * right to left. It then points data_show at the sentence or word list and installs a fresh
     * adapter, which rereads last_pos for the highlight.
     */
    public void load_lst() {
        if (in_lan == 1 | in_lan == 7) {
            layoutId = R.layout.row_right_to_left;
        } else {
            layoutId = R.layout.row_left_to_right;
        }

        if (chek_sen) {
            data_show = inputData.arrayList_sen;
        } else
            data_show = inputData.arrayList;
        setListAdapter(new IconicAdapter());
    }

    // select language
    public void load_data(int in, int out) {
        // Resetting the selection is needed because the new lists may be shorter than the old one.
        last_pos = 0;
        in_lan = in;
        ImageView in_i = (ImageView) findViewById(R.id.in_flag);
        in_i.setImageResource(Utils.getFlagFromLangID(in_lan));

        // Both providers load the same category, LanguageWay.cat_id, so row i of the input list
        // lines up with row i of the output list.
        inputData.loadData_2(in, LanguageWay.cat_id, getPackageName(), language_1[in_lan - 1]);

        out_lan = out;
        ImageView flag_out_l = (ImageView) findViewById(R.id.flag_out_l);
        flag_out_l.setImageResource(Utils.getFlagFromLangID(out_lan));

        outputData.loadData_2(out, LanguageWay.cat_id, getPackageName(), language_1[out_lan - 1]);

        // load_lst must run after both providers are loaded, because the adapter reads inputData's
        // lists as they stand at this point.
        load_lst();
        // Shows the first output sentence. This assumes the output sentence list is non-empty; an
        // empty list makes get throw.
        selection.setText(outputData.arrayList_sen.get(last_pos));
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("in_lan", in_lan);
        editor.putInt("out_lan", out_lan);
        editor.commit();
    }

    /**
     * Shows the translation of the tapped row and plays its clip from the output language file. In
     * sentence mode the sound id is inputData.ch[position]; in word mode it comes from getItemID
     * within the current category. Any failure is only logged.
     */
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        last_pos = position;
        list_view.setSelected(true);
        try {
            if (chek_sen) {
                selection.setText(outputData.arrayList_sen.get(position));
                playSound(out_lan, inputData.ch[last_pos], "futureway/Language");
            } else {
                selection.setText(outputData.arrayList.get(position));
                playSound(out_lan, inputData.getItemID(last_pos, LanguageWay.cat_id), "futureway/Language");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a popup of ten language flags anchored to the translation text, shown at x 10 and the
     * given y. Tags 1 to 10 are the language ids matching language_1. With in true, a choice
     * replaces the input language; otherwise it replaces the output language. Either way load_data
     * reloads everything and saves the pair.
     */
    public void show_menu(boolean in, int y) {
        ActionItem persia = new ActionItem();
        ActionItem usa = new ActionItem();
        ActionItem uk = new ActionItem();
        ActionItem france = new ActionItem();
        ActionItem german = new ActionItem();
        ActionItem spain = new ActionItem();
        ActionItem arab = new ActionItem();
        ActionItem turkey = new ActionItem();
        ActionItem azer = new ActionItem();
        ActionItem china = new ActionItem();

        final QuickAction mQuickAction = new QuickAction(selection);

        persia.setTag(1);
        persia.setIcon(getResources().getDrawable(R.drawable.persian));

        usa.setTag(2);
        usa.setIcon(getResources().getDrawable(R.drawable.usa));
        uk.setTag(3);
        uk.setIcon(getResources().getDrawable(R.drawable.uk));
        france.setTag(4);
        france.setIcon(getResources().getDrawable(R.drawable.french));
        german.setTag(5);
        german.setIcon(getResources().getDrawable(R.drawable.german));
        spain.setTag(6);
        spain.setIcon(getResources().getDrawable(R.drawable.spanish));
        arab.setTag(7);
        arab.setIcon(getResources().getDrawable(R.drawable.arabic));
        turkey.setTag(8);
        turkey.setIcon(getResources().getDrawable(R.drawable.turkish));
        azer.setTag(9);
        azer.setIcon(getResources().getDrawable(R.drawable.azer));
        china.setTag(10);
        china.setIcon(getResources().getDrawable(R.drawable.china));

        persia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(persia.getTag(), out_lan);
                } else {
                    load_data(in_lan, persia.getTag());
                }
                mQuickAction.dismiss();
            }
        });

        usa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(usa.getTag(), out_lan);
                } else {
                    load_data(in_lan, usa.getTag());
                }
                mQuickAction.dismiss();
            }
        });

        uk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(uk.getTag(), out_lan);
                } else {
                    load_data(in_lan, uk.getTag());
                }
                mQuickAction.dismiss();
            }
        });

        france.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(france.getTag(), out_lan);
                } else {
                    load_data(in_lan, france.getTag());
                }
                mQuickAction.dismiss();
            }
        });

        german.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(german.getTag(), out_lan);
                } else {
                    load_data(in_lan, german.getTag());
                }
                mQuickAction.dismiss();
            }
        });
        spain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(spain.getTag(), out_lan);
                } else {
                    load_data(in_lan, spain.getTag());
                }
                mQuickAction.dismiss();
            }
        });

        arab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(arab.getTag(), out_lan);
                } else {
                    load_data(in_lan, arab.getTag());
                }
                mQuickAction.dismiss();
            }
        });

        turkey.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(turkey.getTag(), out_lan);
                } else {
                    load_data(in_lan, turkey.getTag());
                }
                mQuickAction.dismiss();
            }
        });

        azer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(azer.getTag(), out_lan);
                } else {
                    load_data(in_lan, azer.getTag());
                }
                mQuickAction.dismiss();
            }
        });

        china.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (in) {
                    load_data(china.getTag(), out_lan);
                } else {
                    load_data(in_lan, china.getTag());
                }
                mQuickAction.dismiss();
            }
        });

        mQuickAction.addActionItem(persia);
        mQuickAction.addActionItem(usa);
        mQuickAction.addActionItem(uk);
        mQuickAction.addActionItem(france);
        mQuickAction.addActionItem(german);
        mQuickAction.addActionItem(spain);
        mQuickAction.addActionItem(arab);
        mQuickAction.addActionItem(turkey);
        mQuickAction.addActionItem(azer);
        mQuickAction.addActionItem(china);

        mQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
        mQuickAction.show(10, y);
    }

    public void onlan_in(View w) {
        // The input-language menu opens near the top of the screen at a fixed y of 260.
        show_menu(true, 260);
    }

    public void onlan_out(View w) {
        // The output-language menu opens 140 pixels above the bottom of the screen, using the
        // current display height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        show_menu(false, size.y - 140);
    }

    /**
     * Draws a vertical gauge into a bitmap dw/6 wide and dh tall and shows it in scor_im. x_line
     * is a 0 to 100 value, and the bar fills that share of the height from the bottom. Its color
     * runs from red at 0 through yellow to green at 100.
     */
    public void draw_sehat(int x_line) {

        Paint my_paint = new Paint();

        Bitmap b2 = Bitmap.createBitmap((int) (dw / 6), (int) dh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b2);
        float st_x = 0;
        float en_x = dw / 20;

        // Fill height in pixels. For example, with dh 800 and x_line 80 this gives 640, so the bar
        // covers from y 160 down to the bottom.
        int x = (int) ((dh * x_line) / 100);
        int x_color = 100;
        int g = 255;
        int r = 255;
        // Above 50, red falls by 5 per point while green stays 255: x_line 80 gives red 105, a
        // green tone. At 50 or below, green rises by 5 per point from 0: x_line 20 gives green
        // 100, mostly red.
        if (x_line > 50) {
            r = 255 - (((x_line) - 50) * 5);
            g = 255;
        } else {
            r = 255;
            g = (x_line) * 5;
        }
        // The scale is split into 20 steps of dh/20, one tick per 5 percent. The same spacing sets
        // the label text size.
        float plus = (dh / 20);
        my_paint.setTextSize(plus / 1.5f);
        my_paint.setAntiAlias(true);
        Rect dst = new Rect();
        String max_label = "100";
        my_paint.getTextBounds(max_label, 0, max_label.length(), dst);
        my_paint.setShadowLayer(1, -1, 1, Color.argb(128, 0, 0, 0));
        // Each tick is colored with the same red-to-green rule as the bar, for the percentage it
        // marks. Every fifth tick is full width and gets a label: i values 0, 5, 10 and 15 give
        // 99, 75, 50 and 25 percent. The top label is set to 99 instead of 100.
        for (int i = 0; i < 20; i++) {
            x_color = 100 - i * 5;
            int g1 = 255;
            int r1 = 255;
            if (x_color > 50) {
                r1 = 255 - (((x_color) - 50) * 5);
                g1 = 255;
            } else {
                r1 = 255;
                g1 = (x_color) * 5;
            }
            my_paint.setColor(Color.argb(255, r1, g1, 0));
            float line_w = 0;
            if (i % 5 == 0)
                line_w = en_x;
            else
                line_w = (en_x / 2);
            canvas.drawLine(en_x, i * plus, en_x + line_w, i * plus, my_paint);
            if (i % 5 == 0) {
                int x1 = 100;
                if (i == 0)
                    x1 = 99;
                canvas.drawText(String.valueOf(x1 - i * 5) + "%", en_x, i * plus + plus / 1.2f,
                        my_paint);

            }

        }

        // out line
        my_paint.setShadowLayer(10, -5, 5, Color.argb(128, 0, 0, 0));
        my_paint.setStyle(Paint.Style.FILL);
        my_paint.setColor(Color.argb(64, 255, 255, 255));// white transparent
        // Translucent white background for the whole bar column, from x 0 to en_x.
        canvas.drawRect(st_x, 0, en_x, dh, my_paint);

        // fill x
        my_paint.setShadowLayer(0, 0, 0, 0);
        my_paint.setStyle(Paint.Style.FILL);
        my_paint.setColor(Color.argb(255, r, g, 0));
        // The fill is inset 2 pixels on the left and 1 on the right, so the background shows as an
        // edge around it.
        canvas.drawRect(st_x + 2, dh - x, en_x - 1, dh, my_paint);

        // draw arrow
        my_paint.setColor(Color.BLACK);
        my_paint.setStyle(Paint.Style.STROKE);
        my_paint.setStrokeWidth(2);

        // Black chevron near the bottom of the bar, pointing right. Its height is twice half the
        // bar width.
        Path ap = new Path();
        int pos_h = (int) (dh - 10);
        int x_h = (int) ((en_x / 2));
        ap.moveTo(st_x + 3, pos_h);
        ap.lineTo(en_x - 3, (pos_h - x_h));
        ap.lineTo(st_x + 3, (pos_h - x_h * 2));

        canvas.drawPath(ap, my_paint);

        scor_im.setVisibility(View.VISIBLE);
        scor_im.setImageBitmap(b2);
    }

    // play output
    public void onPlayOutputClick(View w) {
        try {
            if (chek_sen) {
                playSound(in_lan, outputData.ch[last_pos], "futureway/Language");
            } else {
                playSound(in_lan, outputData.getItemID(last_pos, LanguageWay.cat_id), "futureway/Language");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the completion listener in playSound from reopening the record screen while the
        // activity is paused.
        auto_rect = 2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
    }

    /**
     * Plays clip soundID from the file named language_1[langID-1] + ".FWM". If the file is
     * missing, nothing plays and file_exist_download may prompt for it. An IOException is
     * swallowed. Other exceptions, such as MediaPlayer state errors, propagate to the caller.
     */
    public void playSound(int langID, int soundID, String dir) throws Exception {
        scor_im.setVisibility(View.GONE);
        // The shared player is stopped and reset so it can take a new data source, even if a clip
        // or user.wav is still playing.
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.reset();
        // The listener is replaced on every call; it reads auto_rect only when the clip ends, so a
        // later change to auto_rect still takes effect.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (auto_rect == 1)
                    rec_sear();
            }
        });
        String file_name = sd_path + language_1[langID - 1] + ".FWM";
        if (file_exist_download(file_name, langID - 1)) {
            try {
                FileInputStream in = new FileInputStream(file_name);
                // The file starts with an index of 8-byte records, one per sound. Sound k's record
                // is at offset (k-1)*8 and holds a 4-byte little-endian start offset followed by a
                // 4-byte little-endian length.
                in.skip((soundID - 1) * 8);
                byte[] buffer_byte_idx = new byte[8];
                in.read(buffer_byte_idx);
                int st_read_file = (buffer_byte_idx[0] & 0xFF)
                        + ((buffer_byte_idx[1] & 0xFF) << 8)
                        + ((buffer_byte_idx[2] & 0xFF) << 16) + ((buffer_byte_idx[3]) << 24);

                int size_read_file = (buffer_byte_idx[4] & 0xFF)
                        + ((buffer_byte_idx[5] & 0xFF) << 8)
                        + ((buffer_byte_idx[6] & 0xFF) << 16) + ((buffer_byte_idx[7]) << 24);

                // A length below 1 means this sound has no clip, so the method returns without
                // playing anything.
                if (size_read_file < 1) {
                    in.close();
                } else {
                    // After the record is read, the stream sits at (k-1)*8 + 8, so the remaining
                    // skip is the start offset minus that. For example, with soundID 3 and start
                    // 5000 the position is 24 and the skip is 4976.
                    int p = (soundID - 1) * 8;
                    p = st_read_file - p - 8;
                    in.skip(p);
                    byte[] buffer_byte_mp3 = new byte[size_read_file];
                    // The clip bytes are written to play.mp3 in sd_path and the player is pointed
                    // at that file. Each call overwrites the previous clip.
                    String filename = sd_path + "play.mp3";
                    FileOutputStream os = new FileOutputStream(filename);
                    in.read(buffer_byte_mp3);
                    os.write(buffer_byte_mp3, 0, size_read_file);
                    os.close();
                    in.close();

                    mp.setDataSource(this, Uri.fromFile(new File(sd_path + "/play.mp3")));
                    mp.prepare();
                    mp.start();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Opens the record screen in mode 2 only after all six files exist for both languages: the
     * "1", "2", "4", "8" and "16" .FWF files and the .FWM file, first for the input language and
     * then for the output language. The first missing file makes file_exist_download offer a
     * download and stops the chain, so nothing launches. auto_rect is cleared first so that a
     * finished clip does not relaunch this screen again.
     */
    public void rec_sear() {
        auto_rect = 0;
        String file_name = sd_path + language_1[in_lan - 1] + "1.FWF";
        if (file_exist_download(file_name, in_lan - 1)) {
            file_name = sd_path + language_1[in_lan - 1] + "2.FWF";
            if (file_exist_download(file_name, in_lan - 1)) {
                file_name = sd_path + language_1[in_lan - 1] + "4.FWF";
                if (file_exist_download(file_name, in_lan - 1)) {
                    file_name = sd_path + language_1[in_lan - 1] + "8.FWF";
                    if (file_exist_download(file_name, in_lan - 1)) {
                        file_name = sd_path + language_1[in_lan - 1] + "16.FWF";
                        if (file_exist_download(file_name, in_lan - 1)) {
                            file_name = sd_path + language_1[in_lan - 1] + ".FWM";
                            if (file_exist_download(file_name, in_lan - 1)) {
                                file_name = sd_path + language_1[out_lan - 1] + "1.FWF";
                                if (file_exist_download(file_name, out_lan - 1)) {
                                    file_name = sd_path + language_1[out_lan - 1] + "2.FWF";
                                    if (file_exist_download(file_name, out_lan - 1)) {
                                        file_name = sd_path + language_1[out_lan - 1] + "4.FWF";
                                        if (file_exist_download(file_name, out_lan - 1)) {
                                            file_name = sd_path + language_1[out_lan - 1] + "8.FWF";
                                            if (file_exist_download(file_name, out_lan - 1)) {
                                                file_name = sd_path + language_1[out_lan - 1] + "16.FWF";
                                                if (file_exist_download(file_name, out_lan - 1)) {
                                                    file_name = sd_path + language_1[out_lan - 1] + ".FWM";
                                                    if (file_exist_download(file_name, out_lan - 1)) {
                                                        Intent rec_active = new Intent(list.this, v.class);
                                                        Bundle b = new Bundle();
                                                        // The item id always comes from getItemID for the
                                                        // current row in the category, even in sentence
                                                        // mode. sen tells the screen which list is shown: 1
                                                        // for sentences, 2 for words.
                                                        b.putInt("id", inputData.getItemID(last_pos, LanguageWay.cat_id));
                                                        b.putInt("cat", LanguageWay.cat_id);
                                                        if (cb.isChecked())
                                                            b.putInt("sen", 1);
                                                        else
                                                            b.putInt("sen", 2);
                                                        // Search mode 1 sends the output language as both
                                                        // languages; modes 0 and 2 send the input and output
                                                        // pair.
                                                        if (mode_search == 1) {
                                                            b.putInt("id_language", out_lan);
                                                            b.putInt("id_language2", out_lan);
                                                        } else {
                                                            b.putInt("id_language", in_lan);
                                                            b.putInt("id_language2", out_lan);

                                                        }
                                                        b.putInt("mode_search", mode_search);
                                                        b.putInt("rec_mod", 2);
                                                        b.putString("sd_path", sd_path);
                                                        rec_active.putExtras(b);
                                                        startActivityForResult(rec_active, 2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the record screen in mode 1 for the output language only. It requires that language's
     * five .FWF files but not its .FWM file. The id is the output sentence id in sentence mode,
     * otherwise the word's item id.
     */
    public void onrec_tamrin(View w) {

        String file_name = sd_path + language_1[out_lan - 1] + "1.FWF";
        if (file_exist_download(file_name, out_lan - 1)) {
            file_name = sd_path + language_1[out_lan - 1] + "2.FWF";
            if (file_exist_download(file_name, out_lan - 1)) {
                file_name = sd_path + language_1[out_lan - 1] + "4.FWF";
                if (file_exist_download(file_name, out_lan - 1)) {
                    file_name = sd_path + language_1[out_lan - 1] + "8.FWF";
                    if (file_exist_download(file_name, out_lan - 1)) {
                        file_name = sd_path + language_1[out_lan - 1] + "16.FWF";
                        if (file_exist_download(file_name, out_lan - 1)) {
                            Intent rec_active = new Intent(list.this, v.class);
                            Bundle b = new Bundle();
                            if (chek_sen) {
                                b.putInt("id", outputData.ch[last_pos]);
                            } else {
                                b.putInt("id", inputData.getItemID(last_pos, LanguageWay.cat_id));
                            }
                            b.putInt("cat", LanguageWay.cat_id);
                            b.putInt("id_language", out_lan);
                            b.putInt("rec_mod", 1);
                            b.putString("sd_path", sd_path);
                            rec_active.putExtras(b);
                            startActivityForResult(rec_active, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays user.wav from sd_path through the shared player; each kind of failure is only logged.
     */
    public void user_play(View w) {
        try {
            mp.reset();
            mp.setDataSource(sd_path + "user.wav");
            mp.prepare();
            mp.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One animation frame: it draws the gauge at sh_draw, steps it, and reposts itself every 30 ms
     * while sh_draw ≤ sehat. The gauge therefore grows from 0 up to sehat inclusive: sehat 60
     * takes 61 frames, about 1.8 seconds. The leading removeCallbacks drops any frame already
     * queued, so only one repeating chain stays active.
     */
    private void p_dr_sehat() {
        dr_sehat.removeCallbacks(p_dr_sehat_run);
        draw_sehat(sh_draw);
        sh_draw++;
        if (sh_draw <= sehat)
            dr_sehat.postDelayed(p_dr_sehat_run, 30);
    }

    // selection result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2, from the search and record screens, is handled. Result 500 selects
        // an item in a possibly different category, 120 selects an item in the current category
        // and may replay, and 220 animates a score.
        if (requestCode == 2) {
            if (resultCode == 500) {
                int a = data.getExtras().getInt("id_result");
                if (a > 0) {
                    // id_result is a global item id. Subtracting the category's entry in this
                    // table turns it into a row index: a = 250 with se = 2 gives 250 - 209 = 41.
                    // This relies on se being in the range 1 to 9.
                    int[] catCounts = new int[]{1, 209, 493, 956, 1539, 2383, 2439, 2527, 2777};

                    LanguageWay.cat_id = data.getExtras().getInt("se");
                    last_pos = a - catCounts[LanguageWay.cat_id - 1];
                    Log.d("id_result", String.valueOf(a));
                    Log.d("last_pos", String.valueOf(last_pos));
                    Log.d("se", String.valueOf(data.getExtras().getInt("se")));

                    // load_data resets last_pos to 0, which is why the row index is computed again
                    // right after it.
                    load_data(in_lan, out_lan);

                    last_pos = a - catCounts[LanguageWay.cat_id - 1];
                    list_view.setSelection(last_pos);
                    // The translation text is looked up from the global id through
                    // getItemID_From_ID_all rather than through last_pos.
                    selection.setText(outputData.arrayList.get(inputData.getItemID_From_ID_all(a, LanguageWay.cat_id)));
                    if (chek_sen) {
                        try {
                            playSound(out_lan, inputData.ch[last_pos], "futureway/Language");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            playSound(out_lan, inputData.getItemID(last_pos, LanguageWay.cat_id), "futureway/Language");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Result 120 keeps the current category and does not reload data. auto_rect 1 makes
            // the record screen open again when the clip ends.
            if (resultCode == 120) {
                auto_rect = 1;
                int a = data.getExtras().getInt("id_result");
                play_after_find = data.getExtras().getInt("play_after_find");
                if (a > 0) {
                    final int[] catCounts = new int[]{1, 209, 493, 956, 1539, 2383, 2439, 2527, 2777};
                    // The subtraction gives the row in the word list. In sentence mode, the ch
                    // array is searched for the id and its index is used instead; if there is no
                    // match, the subtracted value stays.
                    last_pos = a - catCounts[LanguageWay.cat_id - 1];
                    if (chek_sen)
                        for (int i = 0; i < inputData.ch.length; i++)
                            if (inputData.ch[i] == a) {
                                last_pos = i;
                                break;
                            }

                    load_lst();
                    list_view.setSelection(last_pos);
                    selection.setText(outputData.arrayList.get(inputData.getItemID_From_ID_all(a, LanguageWay.cat_id)));
                    // play_after_find 1 plays the output language clip; any other value plays the
                    // input language clip for the same id.
                    if (play_after_find == 1) {
                        if (chek_sen) {
                            try {
                                playSound(out_lan, inputData.ch[last_pos], "futureway/Language");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                playSound(out_lan, inputData.getItemID(last_pos, LanguageWay.cat_id),
                                        "futureway/Language");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (chek_sen) {
                            try {
                                playSound(in_lan, inputData.ch[last_pos], "futureway/Language");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                playSound(in_lan, inputData.getItemID(last_pos, LanguageWay.cat_id),
                                        "futureway/Language");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    // A result of 0 or less opens the record screen again right away.
                    rec_sear();
                }
            } else if (resultCode == 220) {
                // Result 220 starts the score animation from 0 toward result_sehat after 10 ms.
                sehat = data.getExtras().getInt("result_sehat");
                sh_draw = 0;
                dr_sehat.postDelayed(p_dr_sehat_run, 10);
                return;
            }
        }
    }

    // for download
    public boolean file_exist_download(String f_name, int id_la) {
        // Returns true when the file exists. Otherwise it returns false; if no download is running
        // and no prompt is open, it first builds the file list for language id_la and asks whether
        // to download. Callers treat false as "stop here", and the download, if accepted, runs on
        // its own.
        File f = new File(f_name);
        if (!f.exists()) {
            if (url_download.length() > 0) {
                return false;
            }

            if (show_dialog) {
                return false;
            }
            // The list has to be built before the dialog, because both button handlers search it
            // for the missing file.
            make_list_download(id_la);
            AlertDialog.Builder builder = new AlertDialog.Builder(list.this);
            id_download = -1;
            // The prompt names the language in its message. It cannot be cancelled with the back
            // button, so one of the two buttons always clears show_dialog.
            builder.setMessage("آیا مایل به دانلود کردن فایلهای مربوط به زبان " + language_1[id_la] + "می باشید؟").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            show_dialog = false;
                            // If the missing file is one of the six listed, download_all starts
                            // fetching every missing list file, beginning with the first missing
                            // one in list order, which is not necessarily this file. A file
                            // outside the list is only recorded, with id_download set to 5000.
                            for (int i = 0; i < lst_file_Str.length; i++)
                                if (f_name.equalsIgnoreCase(sd_path + lst_file_Dir[i] + lst_file_Str[i])) {
                                    id_download = i;
                                    break;
                                }
                            if (id_download == -1) {
                                id_download = 5000;
                                f_single_download = f_name;
                            } else
                                download_all();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            show_dialog = false;
                            // Declining records which list entry was missing and closes the prompt
                            // without downloading anything.
                            for (int i = 0; i < lst_file_Str.length; i++)
                                if (f_name.equalsIgnoreCase(sd_path + lst_file_Dir[i] + lst_file_Str[i])) {
                                    id_download = i;
                                    break;
                                }
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // The flag is set after show, and the button handlers clear it when the user answers.
            show_dialog = true;
            url_download = "";
            return false;
        }
        return true;
    }

    // download
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the progress dialog the first time showDialog(PROGRESS_DIALOG) is called.
        // handler_dow calls removeDialog after each file, so the next file gets a new dialog with
        // its own name and maximum.
        switch (id) {
            case PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(list.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                if (id_download == 5000)
                    progressDialog.setMessage("Downloading..." + f_single_download);
                else
                    progressDialog.setMessage("Downloading..." + lst_file_Dir[id_download] + lst_file_Str[id_download]);
                // The maximum is the content length, so progress values are byte counts.
                progressDialog.setMax(downoad_size);
                return progressDialog;
            default:
                return null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case PROGRESS_DIALOG:
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressThread = new ProgressThread(handler_dow);
                progressThread.start();
        }
    }

    // download
    class ProgressThread extends Thread {
        // Class for handling all the downloading.
        // Will send messages to the progress bar to tell it to update.
        int total;
        int mState;
        Handler mHandler;

        ProgressThread(Handler h) {
            mHandler = h;
        }

        /**
         * Copies the HTTP stream into download.fw in 1 KB chunks, adding each chunk's length to
         * the shared downoaded_size and sending one message per chunk. arg1 carries a chunk
         * counter that handler_dow does not read. On an IOException both streams are closed,
         * downoaded_size is set to -300 and one last message is sent so that handler_dow shows the
         * error.
         */
        public void run() {
            int len;
            total = 0;
            byte[] buffer = new byte[1024];
            try {
                while ((len = is.read(buffer)) != -1) {
                    downoaded_size = downoaded_size + len;
                    fos.write(buffer, 0, len);
                    Message msg = mHandler.obtainMessage();
                    msg.arg1 = total;
                    mHandler.sendMessage(msg);
                    total++;
                }
                fos.close();
                is.close();
            } catch (IOException e) {
                try {
                    fos.close();
                    is.close();
                } catch (IOException e2) {
                }
                downoaded_size = -300;
                Message msg = mHandler.obtainMessage();
                msg.arg1 = total;
                mHandler.sendMessage(msg);
                total++;
            }
        }

    }

    // download

    private void un_lock_screen() {
    }

    /**
     * Runs after each completed file. While find_next_downloadd is set, it starts the next missing
     * list file, so the whole list downloads one file at a time.
     */
    public void h_downloader() {
        handler_downloader.removeCallbacks(h_download);
        if (id_download == 5000)
            un_lock_screen();
        if (find_next_downloadd) {
            id_download = find_2_download();
            if (id_download > -1) {
                download_file("");
            } else {
                un_lock_screen();
            }
        } else
            un_lock_screen();
    }

    /**
     * Returns the index of the first list file missing on disk, in list order, so the .FWM file
     * comes first. When all files exist, it returns -1 and ends the download chain.
     */
    private int find_2_download() {
        for (int i = 0; i < lst_file_Str.length; i++) {
            File ft = new File(sd_path + lst_file_Dir[i] + lst_file_Str[i]);
            if (!ft.exists())
                return i;
        }
        find_next_downloadd = false;
        return -1;
    }

    /**
     * Picks the first missing file, turns on chaining and starts it. download_file returns right
     * away if nothing is missing.
     */
    public void download_all() {
        id_download = find_2_download();
        find_next_downloadd = true;
        download_file("");

    }

    /**
     * Starts downloading entry id_download on a worker thread; a negative id does nothing. List
     * entries use site_path plus the entry's folder and name, and id 5000 uses the given URL. The
     * worker opens the streams, then either shows the progress dialog on the UI thread, which
     * starts ProgressThread, or reports a connection problem.
     */
    public void download_file(String url_download_deflt) {
        if (id_download < 0)
            return;
        if (id_download != 5000) {
            // Creates the entry's subfolder first so the final rename in handler_dow has an
            // existing target folder.
            File dir_chek = new File(sd_path + lst_file_Dir[id_download]);
            if (!dir_chek.exists())
                dir_chek.mkdirs();
        }
        if (id_download == 5000)
            url_download = url_download_deflt;
        else
            url_download = site_path + lst_file_Dir[id_download] + lst_file_Str[id_download];
        final Runnable connection_problem = new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Connection problem", Toast.LENGTH_SHORT).show();
            }
        };
        // The server is reached off the main thread; what it answers is shown on the main thread.
        new Thread() {
            public void run() {
                try {
                    URL url = new URL(url_download);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setReadTimeout(30000); // Timeout in millis

                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();

                    String f_download = sd_path + "download.fw";
                    File file = new File(f_download);
                    // Any leftover temporary file from an earlier attempt is deleted before the
                    // new stream opens.
                    file.delete();

                    fos = new FileOutputStream(f_download);
                    is = c.getInputStream();

                    downoad_size = c.getContentLength();
                    downoaded_size = 0;
                    // A content length under 100 bytes counts as a failure. This includes -1, the
                    // value for an unknown length, so a download then needs the server to report
                    // its size.
                    if (downoad_size < 100) {
                        // Clearing the URL on failure lets file_exist_download offer the download
                        // again.
                        url_download = "";
                        fos.close();
                        is.close();
                        runOnUiThread(connection_problem);
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showDialog(PROGRESS_DIALOG);
                            }
                        });
                    }
                } catch (IOException e) {
                    url_download = "";
                    runOnUiThread(connection_problem);
                }
            }
        }.start();
    }

    /**
     * Builds the six-file list for a language in download order: the .FWM file first, then the
     * "1", "2", "4", "8" and "16" .FWF files. Every folder entry is empty, so the files sit
     * directly in sd_path.
     */
    public void make_list_download(int id_language) {
        lst_file_Str = new String[6];
        lst_file_Dir = new String[6];

        lst_file_Dir[0] = "";
        lst_file_Str[0] = language_1[id_language] + ".FWM";
        lst_file_Dir[1] = "";
        lst_file_Str[1] = language_1[id_language] + "1.FWF";
        lst_file_Dir[2] = "";
        lst_file_Str[2] = language_1[id_language] + "2.FWF";
        lst_file_Dir[3] = "";
        lst_file_Str[3] = language_1[id_language] + "4.FWF";
        lst_file_Dir[4] = "";
        lst_file_Str[4] = language_1[id_language] + "8.FWF";
        lst_file_Dir[5] = "";
        lst_file_Str[5] = language_1[id_language] + "16.FWF";
    }

    // end download
    class IconicAdapter extends ArrayAdapter {
        IconicAdapter() {
            super(list.this, layoutId, data_show);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated for every position. Rows other than last_pos therefore start
            // with the layout's default colors, and no color needs resetting.
            View row = inflater.inflate(layoutId, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            RelativeLayout back = (RelativeLayout) row.findViewById(R.id.back);
            label.setText(data_show.get(position));

            // The selected row gets a dark red background with white text. The highlight only
            // moves when a new adapter is installed or the list redraws.
            if (position == last_pos) {
                back.setBackgroundColor(Color.rgb(115, 14, 14));
                label.setTextColor(Color.WHITE);
            }
            return (row);
        }

    }

}
