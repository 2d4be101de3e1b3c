/*
 * Captures 16 kHz mono 16-bit microphone audio on a background thread into sd_path + "tmp.rec".
 * Each read is split into 160-sample frames, which the loop uses to learn the noise floor, find
 * where speech starts and ends, and store those points as byte offsets in st_pos and en_pos.
 * updateFrequency polls these fields every 100 ms on the thread that called startRecording,
 * cancels the activity when the calibration frames were too loud, and runs do_all once en_pos is
 * set. do_all stops the recorder and turns the speech span into feature files. It then either
 * scores the span against one reference (rec_mod 1, result code 220) or narrows database
 * candidates with repeated search_a passes at finer frame divisions (result code 120). sd_path,
 * panel_rec and activity must be set before startRecording; the detection fields are written by
 * the recording thread and read by the polling thread.
 */
package com.dorridex.way.LanguageWay;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class rec_voice {


	/**
	 * At 16000 samples per second, a 160-sample frame in the writer loop lasts 10 ms, so frame
	 * counts below convert to time at 100 frames per second.
	 */
	private static final int RECORDER_SAMPLERATE = 16000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private AudioRecord recorder = null;

	private int bufferSize = 0;
	private Thread recordingThread = null;
	/**
	 * Volatile because the UI thread clears it in stopRecording while the writer thread loops on
	 * it.
	 */
	private volatile boolean isRecording = false;

	public int id_serach = 0;
	public int cat = 0;

	public float mic_sen = 1f;
	private String language[] = {"persian", "American", "British", "French", "German", "spanish", "Arabic", "Turkish", "Azari", "China"};
	public int id_language = 0;
	public int sen = 1;
	public int id_language_2 = 0;
	public int mode_search = 0;
	public int rec_mod = 0;
	int ph = 1;
	/**
	 * Loud frames counted while can_wr holds; more than 20 marks the start of speech.
	 */
	public int count_big = 0;
	public int st = 0;
	/**
	 * Byte offsets into tmp.rec for the start and end of speech; 0 means not found yet.
	 */
	public int st_pos = 0, en_pos = 0;
	/**
	 * Consecutive frames that are not at least 50 above the noise floor while speaking; more than
	 * 50 ends the take.
	 */
	public int cnt_zero = 0;
	public int cnt_big = 0;
	public boolean finish_touch = false;
	/**
	 * frm_cnt counts frames since startRecording; max_in_frm is the loudest frame seen in frames
	 * 13 to 39 and serves as the noise floor.
	 */
	public int frm_cnt = 0, max_in_frm = 0;

	public boolean noisy_place = false;
	public boolean can_wr = false;

	public Panel_Record panel_rec;
	
	
	
	protected short lst_show[] = new short[10];
	public int score_serch = 0;
	public int id_find = 0;


	/**
	 * Feature matrices from fw.rec cached per frame division 1, 2, 4, 8 and 16, so the
	 * second-language search reuses what the first-language passes computed.
	 */
	int RefSize_mem_1 = 0, RefSize_mem_2 = 0, RefSize_mem_4 = 0,
			RefSize_mem_8 = 0, RefSize_mem_16 = 0;
	float RefPat_mem_1[][], RefPat_mem_2[][], RefPat_mem_4[][],
			RefPat_mem_8[][], RefPat_mem_16[][];
	public String sd_path;

	public int lst_id[];

	public void startRecording() {

		// Minimum buffer in bytes; every read and every write of data_wr uses exactly this size.
		bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
				RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING,
				bufferSize);
		// Detection state is cleared here before the writer thread starts, so a new take begins
		// uncalibrated.
		frm_cnt = 0;
		max_in_frm = 0;
		count_big = 0;
		st_pos = 0;
		cnt_zero = 0;
		can_wr = false;

		recorder.startRecording();

		isRecording = true;

		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");
		// One display slot per 16-bit sample in a buffer.
		lst_show = new short[bufferSize / 2];
		recordingThread.setPriority(Thread.MAX_PRIORITY);
		recordingThread.start();
		// The Handler inside updateFrequency binds to this thread's Looper, so startRecording must
		// run on a thread that has one.
		updateFrequency();
	}

	private void writeAudioDataToFile() {
		byte data[] = new byte[bufferSize];
		byte data_wr[] = new byte[bufferSize];
		String filename = sd_path + "tmp.rec";

		FileOutputStream os = null;

		try {
			os = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Nothing can be recorded, so the window closes as a tap before speech closes it.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.finish();
				}
			});
		}
		// Cleared here and set again by updateFrequency once an end offset exists.
		panel_rec.prosses = false;
		if (null != os) {
			while (isRecording) {
				int read = recorder.read(data, 0, bufferSize);
				short max = -9999, min = 9999;
				short bufer;
				short data_frm[] = new short[160];
				short j = 0;
				int x_id = 0, ph2;
				// write offset into data_wr, kept across the frames of one read
				int k = 0;
				// Integer division runs first: with ph 1 this is 250 * 128 = 32000, so full-scale
				// samples draw as about ±1.
				ph2 = 250 / ph * 128;
				for (int i = 0; i < bufferSize; i += 2) {
					// Rebuilds a little-endian sample; masking the low byte stops its sign from
					// filling the high bits.
					data_frm[j] = (short) (data[i + 1] << 8 | data[i] & 0xff);
					// Rescales -32768..32767 to 0..511, so the peak-to-peak frame value max_s also
					// lies in 0..511.
					bufer = (short) (data_frm[j] / 128 + 256);
					if (min > bufer) {
						min = bufer;
					}
					if (max < bufer) {
						max = bufer;
					}

					if (x_id < lst_show.length) {
						lst_show[x_id] = (short) (data_frm[j] / ph2 + ph / 2);
					}
					x_id++;
					j++;
					// Closes a frame after each 160 samples, and closes a short last frame when
					// the buffer ends mid-frame.
					if ((j % 160 == 0) | (i + 2 >= bufferSize)) {

						int max_s = Math.abs(max - min);
						panel_rec.max_voic = max_s;
						// ------------------------------------
						if ((frm_cnt > 12) & (frm_cnt < 40)) {
							if (max_s > max_in_frm) {
								max_in_frm = max_s;
							}
							if (max_in_frm > 470) {
								noisy_place = true;
							}

						}
						// ----------------------------------

						if ((frm_cnt < 40)| (cnt_zero > 20)) {
							can_wr = false;
						}
						for (int i2 = 0; i2 < j; i2++) {
							data_wr[k] = (byte) (data_frm[i2] & 0xff);
							data_wr[k + 1] = (byte) ((data_frm[i2] >> 8) & 0xff);
							k += 2;
						}
						j = 0;
						// The panel is told it may record once calibration is over.
						panel_rec.ready_record = frm_cnt > 40;
						// A loud run that ends with fewer than 5 frames is dropped from count_big,
						// so short clicks do not build up toward the start threshold.
						if (!can_wr & (count_big < 5)) {
							count_big = 0;
						}
						// A frame counts as loud when it beats the floor by more than 40: with
						// floor 100, 141 is loud and 140 is not.
						if ((frm_cnt > 40) & (max_in_frm + 40 < max_s)) {
							can_wr = true;
						}
						if (can_wr) {
							count_big = count_big + 1;
						}
						// Zeroed unless speaking and more than 50 above the floor; with floor 100,
						// a loud frame of 145 still counts as quiet, while 151 resets cnt_zero.
						max_s = ((max_in_frm + 50 > max_s) | !can_wr) ? 0 : max_s;
						if (max_in_frm + 50 > max_s) {
							cnt_zero = cnt_zero + 1;
						} else {
							cnt_zero = 0;
						}
						frm_cnt = frm_cnt + 1;
						max = (short) (-9999);
						min = (short) (9999);
					}
				}

				if (!can_wr) {
					for (int ij = 0; ij < lst_show.length; ij++) {
						lst_show[ij] = (short) (ph / 2);
					}
				}

				// Speech starts after more than 20 loud frames. The start offset is the bytes
				// written before this read, moved back 160 * 33 * 2 = 10560 bytes (330 ms) and
				// kept at or above 10560. The st_pos == 0 test fixes it once.
				if ((st_pos == 0 & count_big > 20) & can_wr) {
					try {
						st_pos = (int) os.getChannel().position();
						
						
						st_pos = st_pos - 160 * 33 * 2;
						if (st_pos < 160 * 33 * 2) {
							st_pos = 160 * 33 * 2;
						}
						
						panel_rec.is_recording = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				boolean start_rec = st_pos > 0;
				// More than 50 quiet frames (about half a second) after a start ends the take;
				// finish_touch records the current position on every pass, even when no start was
				// found.
				boolean stop_rec = (cnt_zero > 50) & start_rec;
				if ((en_pos == 0 & stop_rec) | finish_touch) {
					try {
						en_pos = (int) os.getChannel().position();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The whole data_wr buffer is written even when read returned fewer bytes.
				if (AudioRecord.ERROR_INVALID_OPERATION != read) {
					try {
						os.write(data_wr);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Closing here, before stopRecording's join returns, lets do_all read a complete
			// tmp.rec.
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// ------------------------
	public v activity;

	/**
	 * Reschedules itself every 100 ms while isRecording holds; once do_all calls stopRecording,
	 * the already posted call finds isRecording false and the chain ends.
	 */
	public void updateFrequency() {
		if (isRecording == true) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					updateFrequency();
				}
			}, 100);

			if (noisy_place) {
				Toast.makeText(activity,
						"لطفا قبل از قرائت سکوت را رعایت فرمایید",
						Toast.LENGTH_SHORT).show();
				activity.setResult(Activity.RESULT_CANCELED,
						activity.getIntent());
				activity.finish();
			}
			if (en_pos > 0) {
				panel_rec.prosses = true;
				do_all();
			}

		}
	}

	// ---------------------------

	public void stopRecording() {
		// The null check makes a second call do nothing.
		if (recorder != null) {
			isRecording = false;
			// The writer ends its pass and closes tmp.rec before the recorder is released.
			try {
				recordingThread.join();
			} catch (InterruptedException e) {
			}
			recorder.stop();
			recorder.release();

			recorder = null;
			recordingThread = null;
		}
	}

	/**
	 * Maps a similarity percent to a 0..99 score: mf0 40 with size 200 gives (40 - 25) * 4 = 60.
	 * Below 130 frames it adds 10 and uses 5.5, so mf0 30 with size 100 gives 82.
	 */
	private int calculate_emtiaz(double mf0, int size) {
		double mf2;
		mf2 = mf0 - 25.0;
		float x_zarb = 4f;
		if (size < 130) {
			mf2 = mf2 + 10;
			x_zarb = 5.5f;
		}
		mf2 = (int) (x_zarb * mf2);
		if (mf2 < 1) {
			mf2 = 0.0;
		}
		if (mf2 > 99) {
			mf2 = 99.0;
		}
		return (int) mf2;
	}

	private void do_all() {
		// Joins the writer so tmp.rec is closed before save_for_play reads it from st_pos.
		stopRecording();
		Bundle bundle = new Bundle();
		if (rec_mod == 1) {
			MFCC_DTW ds = new MFCC_DTW();
			ds.save_for_play(sd_path + "tmp.rec", sd_path + "user.wav", st_pos);

			String max_frm_s;
			String f_in = sd_path + "user.wav";
			String f_out = sd_path + "new_my_play_new_noise.wav";
			String f_out_2 = sd_path + "fw.rec";

			max_frm_s = activity.saveauto(f_in, f_out, f_out_2);
			// the frame count is not needed here, but a malformed value still fails
			Integer.valueOf(max_frm_s);

			new File(sd_path + "tmp.rec").delete();
			new File(sd_path + "new_my_play_new_noise.wav").delete();

			float mf0 = 0;
			ds.div_num_frm = 1;
			ds.do_mfcc_2(sd_path + "fw.rec");
			// The reference file name joins language and division, for example "persian1.FWF";
			// entry id_serach - 1 is loaded with bounds from RefSize, for 100 frames 51 and 199.
			int e_ok = ds.load_from_file_2(sd_path + language[id_language]
					+ Integer.toString(ds.div_num_frm) + ".FWF", 2,
					id_serach - 1, ds.RefSize / 2 + 1, ds.RefSize * 2 - 1,
					false);
			if (e_ok == 1) {
				mf0 = 100 - 100 * ds.DTW_fast_new_2(1, 13);
			}
			// Distance becomes a score: a similarity of 65 gives (65 - 25) * 2.5 = 100, clamped to
			// 99; a failed load leaves 0, which clamps to 0.
			mf0 = mf0 - 25;
			mf0 = (int) (2.5f * mf0);
			if (mf0 < 1) {
				mf0 = 0;
			}
			if (mf0 > 99) {
				mf0 = 99;
			}

			bundle.putInt("result_sehat", (int) mf0);
			activity.getIntent().putExtras(bundle);
			activity.setResult(220, activity.getIntent());
			activity.finish();

		} else {
		
			int id_ok = 0, mf2 = 0;
			MFCC_DTW ds = new MFCC_DTW();
			ds.save_for_play(sd_path + "tmp.rec", sd_path + "user.wav", st_pos);

			String max_frm_s;
			String f_in = sd_path + "user.wav";
			String f_out = sd_path + "new_my_play_new_noise.wav";
			String f_out_2 = sd_path + "fw.rec";

			max_frm_s = activity.saveauto(f_in, f_out, f_out_2);

			// A value that is not an integer throws here, outside the try below.
			int max_frm_int = Integer.valueOf(max_frm_s);

			new File(sd_path + "tmp.rec").delete();
			new File(sd_path + "new_my_play_new_noise.wav").delete();

			int l2_id = 0, l1_id = 0, max_frm = 0, min_frm = 0;
			float l2_value = 0, l1_value = 0;
			// candidates must have between 55% and 100/55 of the recorded frame count
			max_frm = max_frm_int * 100 / 55;
			min_frm = max_frm_int * 55 / 100;

			final SQLiteDatabase db = SQLiteDatabase
					.openDatabase("data/data/" + activity.getPackageName()
							+ "/databases/" + LanguageWay.DB_NAME, null,
							SQLiteDatabase.CREATE_IF_NECESSARY);

			int i;
			// For 200 frames and language 0 the filter reads "persianF>110 and persianF<363 and
			// se=<cat>", with bounds exclusive.
			String sqlQuery = language[id_language] + "F>"
					+ String.valueOf((min_frm)) + " and "
					+ language[id_language] + "F<"
					+ String.valueOf((max_frm)) + " and  se="
					+ String.valueOf(cat);
			if (sen == 1) {
				sqlQuery = sqlQuery + " and sen='true' ";
			}

			Cursor c = db.query("lw", new String[] { "id" }, // String[] columns,
					sqlQuery, // String selection,
					null, // String[] selectionArgs,
					null, // String groupBy, String having,
					null, // String orderBy
					null); // String limit
			// On an empty result isAfterLast is already true, so lst_id stays empty and search_a
			// returns 0.
			c.moveToFirst();
			lst_id = new int[c.getCount()];
			i = 0;

			while (c.isAfterLast() == false) {
				lst_id[i] = c.getInt(0);
				c.moveToNext();
				i = i + 1;
			}
			c.close();
			db.close();
			// Coarse to fine: a first pass at division 16, 8 or 4 by length, then 2, then 1 if the
			// best is under 60 and the take is under 350 frames. Each pass keeps only survivors,
			// sorted best first.
			try {
				if (max_frm_int > 300) {
					search_a(lst_id.length, 16, 35, 5, 13, 16, false, language[id_language]);
				} else if (max_frm_int > 200) {
					search_a(lst_id.length, 8, 35, 5, 13, 8, false, language[id_language]);
				} else {
					search_a(lst_id.length, 4, 35, 5, 13, 4, false, language[id_language]);
				}

				float x = search_a(lst_id.length, 2, 35, 5, 13, 2, false,
						language[id_language]);
				if ((x < 60) & (max_frm_int < 350)) {
					x = search_a(lst_id.length, 1, 35, 5, 13, 1, false,
							language[id_language]);

				}

				// search_a leaves lst_id sorted by score, so index 0 is the best surviving id.
				if (lst_id.length > 0) {
					l1_id = lst_id[0];
					l1_value = x;
				}

				// The second language passes can_load true, so it reuses features cached by the
				// passes above and computes only missing divisions.
				if ((mode_search == 2) & (id_language_2 != id_language)) {

					// *******************************************************

					final SQLiteDatabase db_2 = SQLiteDatabase.openDatabase(
							"data/data/" + activity.getPackageName()
									+ "/databases/" + LanguageWay.DB_NAME, null,
							SQLiteDatabase.CREATE_IF_NECESSARY);
					sqlQuery = language[id_language_2] + "F>"
							+ String.valueOf(min_frm) + " and "
							+ language[id_language_2] + "F<"
							+ String.valueOf(max_frm) + " and  se="
							+ String.valueOf(cat);
					if (sen == 1) {
						sqlQuery = sqlQuery + " and sen='true' ";
					}

					c = db_2.query("lw", new String[] { "id" }, // String[] columns,
							sqlQuery, // String selection,
							null, // String[] selectionArgs,
							null, // String groupBy, String having,
							null, // String orderBy
							null); // String limit
					c.moveToFirst();

					lst_id = new int[c.getCount()];
					i = 0;
					while (c.isAfterLast() == false) {
						lst_id[i] = c.getInt(0);
						c.moveToNext();
						i = i + 1;
					}
					c.close();
					db_2.close();

					if (max_frm_int > 300) {
						x = search_a(lst_id.length, 16, 35, 5, 13, 16, true, language[id_language_2]);
					} else if (max_frm_int > 200) {
						x = search_a(lst_id.length, 8, 35, 5, 13, 8, true, language[id_language_2]);
					} else {
						x = search_a(lst_id.length, 4, 35, 5, 13, 4, true, language[id_language_2]);
					}

					if (lst_id.length > 0) {
						x = search_a(lst_id.length, 2, 35, 5, 13, 2, true,
								language[id_language_2]);
					}
					if ((x < 60) & (max_frm_int < 350)) {
						x = search_a(lst_id.length, 1, 35, 5, 13, 1,
								true,
								language[id_language_2]);

					}

					if (lst_id.length > 0) {
						l2_id = lst_id[0];
						l2_value = x;
					}

				}

				// A language wins only above 43 and more than 6 ahead of the other: 70 against 0
				// picks it, 55 against 50 picks neither and returns id 0.
				if ((l2_value > l1_value + 6) & (l2_value > 43)) {
					id_ok = l2_id;
					mf2 = (int) l2_value;
					bundle.putInt("play_after_find", 2);
				}
				if ((l1_value > l2_value + 6) & (l1_value > 43)) {
					id_ok = l1_id;
					mf2 = (int) l1_value;
					if (mode_search != 1) {
						bundle.putInt("play_after_find", 1);
					} else {
						bundle.putInt("play_after_find", 2);
					}
				}
			} catch (Exception e) {
				mf2 = 0;
				id_ok = 0;
			}

			bundle.putInt("id_result", id_ok);
			bundle.putInt("score_result", mf2);
			activity.getIntent().putExtras(bundle);
			activity.setResult(120, activity.getIntent());
			activity.finish();

		}
	}

	// -----------------------------

	public void do_search(int div_x, int min, int menha) {
		MFCC_DTW ds = new MFCC_DTW();
		ds.RefSize = 0;
		score_serch = 0;
		id_find = 0;

		if (lst_id.length >= 1) {
			ds.div_num_frm = div_x;
			ds.do_mfcc_dtw(sd_path + "fw.rec", 1);
			if (ds.RefSize >= 3) {
				ds.do_Search(sd_path + language[id_language] + "_"
						+ Integer.toString(ds.div_num_frm) + ".FWF", lst_id);

				if (ds.R_S[0].score >= min) {

					score_serch = ds.R_S[0].score;
					id_find = ds.R_S[0].id;
					int i;
					int cnt_find = 0;
					for (i = 1; i < ds.R_S.length; i++) {
						if ((ds.R_S[i].score > 0)
								& (ds.R_S[i].score > ds.R_S[0].score - menha)) {
							cnt_find++;
						}
					}
					lst_id = new int[cnt_find];
					for (i = 0; i < cnt_find; i++) {
						lst_id[i] = ds.R_S[i].id;
					}

				}
			}
		}

	}

	/**
	 * Scores the first cnt ids of lst_id against fw.rec at frame division div_num_frm and returns
	 * the best score seen, or 0. It replaces lst_id with ids scoring above min_add, best first,
	 * and resets score_serch and id_find. mem_id picks the cache slot and can_load chooses reusing
	 * it over refilling it.
	 */
	public float search_a(int cnt, int div_num_frm, int min_add, int div_num, int vic,
			int mem_id, boolean can_load,
			String lan_name) {
		MFCC_DTW ds = new MFCC_DTW();
		float ret = 0;
		ds.RefSize = 0;
		score_serch = 0;
		id_find = 0;
		ArrayList<Integer> _lst_ok = new ArrayList<Integer>();
		ArrayList<Double> _lst_res = new ArrayList<Double>();

		int i;
		int _count_ok = 0;
		double tmp_res = 0;
		int tmp_id = 0;

		// An empty list returns early and leaves lst_id and the cache untouched.
		if (lst_id.length < 1) {
			return 0;
		}

		ds.div_num_frm = div_num_frm;
		// A fresh computation refills the slot; arraycopy on a 2-D array copies row references, so
		// the slot shares rows with ds.RefPat.
		if (can_load == false) {
			ds.do_mfcc_2(sd_path + "fw.rec");
			if (mem_id == 1) {
				RefPat_mem_1 = new float[ds.RefSize][39];
				RefSize_mem_1 = ds.RefSize;
				System.arraycopy(ds.RefPat, 0, RefPat_mem_1, 0, RefSize_mem_1);
			}
			if (mem_id == 2) {
				RefPat_mem_2 = new float[ds.RefSize][39];
				RefSize_mem_2 = ds.RefSize;
				System.arraycopy(ds.RefPat, 0, RefPat_mem_2, 0, RefSize_mem_2);
			}
			if (mem_id == 4) {
				RefPat_mem_4 = new float[ds.RefSize][39];
				RefSize_mem_4 = ds.RefSize;
				System.arraycopy(ds.RefPat, 0, RefPat_mem_4, 0, RefSize_mem_4);
			}
			if (mem_id == 8) {
				RefPat_mem_8 = new float[ds.RefSize][39];
				RefSize_mem_8 = ds.RefSize;
				System.arraycopy(ds.RefPat, 0, RefPat_mem_8, 0, RefSize_mem_8);
			}
			if (mem_id == 16) {
				RefPat_mem_16 = new float[ds.RefSize][39];
				RefSize_mem_16 = ds.RefSize;
				System.arraycopy(ds.RefPat, 0, RefPat_mem_16, 0, RefSize_mem_16);
			}

		} else {
			// A filled slot is reused; an empty one is computed but not stored, and a mem_id
			// outside 1, 2, 4, 8, 16 leaves RefSize at 0.
			if (mem_id == 1) {
				if (RefSize_mem_1 < 1) {
					ds.do_mfcc_2(sd_path + "fw.rec");
				} else {
					ds.RefPat = new float[RefSize_mem_1][39];
					ds.RefSize = RefSize_mem_1;
					System.arraycopy(RefPat_mem_1, 0, ds.RefPat, 0, ds.RefSize);
				}
			}
			if (mem_id == 2) {
				if (RefSize_mem_2 < 1) {
					ds.do_mfcc_2(sd_path + "fw.rec");
				} else {
					ds.RefPat = new float[RefSize_mem_2][39];
					ds.RefSize = RefSize_mem_2;
					System.arraycopy(RefPat_mem_2, 0, ds.RefPat, 0, ds.RefSize);
				}
			}
			if (mem_id == 4) {
				if (RefSize_mem_4 < 1) {
					ds.do_mfcc_2(sd_path + "fw.rec");
				} else {
					ds.RefPat = new float[RefSize_mem_4][39];
					ds.RefSize = RefSize_mem_4;
					System.arraycopy(RefPat_mem_4, 0, ds.RefPat, 0, ds.RefSize);
				}
			}
			if (mem_id == 8) {
				if (RefSize_mem_8 < 1) {
					ds.do_mfcc_2(sd_path + "fw.rec");
				} else {
					ds.RefPat = new float[RefSize_mem_8][39];
					ds.RefSize = RefSize_mem_8;
					System.arraycopy(RefPat_mem_8, 0, ds.RefPat, 0, ds.RefSize);
				}
			}
			if (mem_id == 16) {
				if (RefSize_mem_16 < 1) {
					ds.do_mfcc_2(sd_path + "fw.rec");
				} else {
					ds.RefPat = new float[RefSize_mem_16][39];
					ds.RefSize = RefSize_mem_16;
					System.arraycopy(RefPat_mem_16, 0, ds.RefPat, 0, ds.RefSize);
				}
			}
		}

		for (i = 0; i < cnt; i++) {
			int e_ok = ds.load_from_file_2(sd_path + lan_name + Integer.toString(ds.div_num_frm) + ".FWF", 2,
					lst_id[i] - 1, ds.RefSize / 2 + 1, ds.RefSize * 2 - 1,
					false);
			if (e_ok == 1) {
				// Distance 0.3 gives a score of 70; only scores above min_add (35 from every
				// caller) survive, but every loaded score counts toward the returned best.
				float x = 100.0f - 100.0f * ds.DTW_fast_new_2(div_num, vic);
				if (x > min_add) {
					_lst_ok.add(lst_id[i]);
					_lst_res.add((double) x);
					_count_ok = _count_ok + 1;
				}
				if (x > ret) {
					ret = x;
				}

			}
		}

		// sort the accepted candidates by descending score
		for (i = 0; i < _count_ok; i++) {
			// j runs over all entries, not only those after i; swapping whenever entry i beats
			// entry j still ends in descending order, with ids moved alongside.
			for (int j = 0; j < _count_ok; j++) {
				if (_lst_res.get(i) > _lst_res.get(j)) {
					tmp_id = _lst_ok.get(i);
					tmp_res = _lst_res.get(i);
					_lst_ok.set(i, _lst_ok.get(j));
					_lst_res.set(i, _lst_res.get(j));
					_lst_ok.set(j, tmp_id);
					_lst_res.set(j, tmp_res);
				}
			}
		}

		// With no survivors lst_id becomes empty, so later passes return 0.
		lst_id = new int[_lst_ok.size()];

		if (_count_ok > 0) {
			float max_value = (float) (_lst_res.get(0) - 20);

			if (_lst_ok.size() == 0) {

				for (i = 0; i < _lst_ok.size(); i++) {
					if ((max_value > _lst_res.get(i)) | (i + 1 == _lst_ok.size())) {
						lst_id = new int[i + 1];
						break;
					}
				}

			}
			// Every survivor is copied in sorted order, so index 0 holds the best id.
			for (i = 0; i < lst_id.length; i++) {
				lst_id[i] = _lst_ok.get(i);
			}
		}
		return ret;
	}
}
