/*
 * Turns 16-bit little-endian PCM audio into 39-value cepstral frames and scores two such patterns
 * with band-limited dynamic time warping. The feature steps are DC removal, pre-emphasis, Hamming
 * window, real FFT, mel filterbank, log, DCT, log energy, deltas and mean subtraction. Features
 * pass through the shared BufferCoef array into RefPat or TestPat, and the DTW methods compare
 * whatever those fields hold, so a reference must be stored before any test is scored. Other
 * methods read 13-float records from an indexed file, rank stored records, build per-frame
 * amplitude bytes compared by dtw_fast_ahang, and copy or trim audio behind a 46-byte header. All
 * working state lives in instance fields, so calls on one instance overwrite each other's buffers.
 */
package com.dorridex.way.LanguageWay;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Package-private and without a declared constructor; each feature pass allocates the feature
 * buffers, sized from the frame fields set at that moment.
 */
class MFCC_DTW {

    /**
     * Warp factor handed to end_of_mfcc; do_mfcc_dtw resets it to 1, and only r_t_mod 3 replaces
     * it with the Find_VTL result, which stays readable here after the call.
     */
    public float es_vtl = 1;
    public int div_num_frm = 1;
    /**
     * Start offset and count taken from the last 8-byte index entry read; load_idx_file sets both
     * to -1 for a negative id and leaves them unchanged when the file can't be opened.
     */
    public int st_read_file = 0;
    public int size_read_file = 0;
    /**
     * Amplitude patterns compared by dtw_fast_ahang: one byte per frame, always read with & 0xff,
     * so each entry counts as 0..255.
     */
    public byte[] RefPat_ahang;
    public byte[] TestPat_ahang;
    /**
     * RefSize_ahang is one more than the byte count it was derived from, because
     * load_from_file_ahang allocates that extra slot; TestSize_ahang counts the bytes actually
     * appended by save_no_s_no_l.
     */
    public int RefSize_ahang, TestSize_ahang;
    /**
     * Each store does System.arraycopy of a float[][], which copies row references, so these rows
     * are the very arrays in BufferCoef and change if those rows are rewritten before BufferCoef
     * is reallocated.
     */
    public float[][] RefPat;
    public float[][] TestPat;
    /**
     * Frame counts for RefPat and TestPat; the DTW methods use them as row counts, so they must be
     * updated together with the arrays.
     */
    public int RefSize;
    public int TestSize;
    /**
     * Per-chunk scores left by dtw_fast: reset to a single 0 on entry, then one value per 33 path
     * steps, each defaulting to 50.
     */
    public int[] lst_heja;
    /**
     * Samples per frame and hop: 400 and 160 at div_num_frm 1, so consecutive frames overlap by
     * 240 samples.
     */
    int FrameLength;
    int FrameShift;
    int NUM_CHANNELS = 23; /* number of mel filters */
    int MAXWINDOWSIZE = 512;
    /**
     * FFT size; rfft derives its stage count from it as floor(log2), and the zero padding,
     * magnitude and filterbank code all index up to it.
     */
    int FFTLength;
    private int NUM_CEP_COEFF = 13; /* number of cepstra */
    private float StartingFrequency = 64.0f;
    private float PRE_EMPHASIS = 0.97f;
    /**
     * Ring length FrameLength + 2: besides one frame, the ring keeps the raw sample the DC filter
     * still needs and the filtered sample just before the frame, which pre-emphasis uses.
     */
    private int CFBSize;
    private float M_PI = 3.1415926535897932384626433832795f;
    private float M_SQRT2 = 1.4142135623730950488016887242097f;
    private float PIx2 = 6.2831853071795864769252867665590f;
    private float ENERGYFLOOR_FB = -50; /* if Energy smaller than floor after Mel Filterbank, set it to EnergyFloor_FB, i.e. -50.0 before logaritmic compression */
    private float ENERGYFLOOR_logE = -50; /* if logE smaller than floor, set it to EnergyFloor , i.e. -50.0 */
    private float LogEnergy = 0.0f; /* energy  result */
    /**
     * These are exp of the -50 floors: a sum below exp(-50) is replaced by -50 directly, which
     * equals the log at the floor, so the floor has no jump.
     */
    private float EnergyFloor_FB = (float) Math.exp(ENERGYFLOOR_FB);
    private float EnergyFloor_logE = (float) Math.exp(ENERGYFLOOR_logE);
    private boolean NologE = false; /* when set, logE is not kept */
    private boolean Noc0 = true; /* when set, c0 is dropped */
    /**
     * With the defaults Noc0 true and NologE false, c0_drop and loge_keep are both 1, giving 13 -
     * 1 + 1 = 13 static values per frame: c1..c12 and the log energy.
     */
    private int c0_drop; /* 1 when c0 is dropped */
    private int loge_keep; /* 1 when logE is kept */
    /**
     * Frame count after reading, but end_of_mfcc uses it as its loop index and leaves it at the
     * last index, so every caller adds 1 afterwards to restore the count.
     */
    private int FrameCounter;
    /**
     * Per-frame log energies and magnitude spectra kept from the reading pass, so end_of_mfcc can
     * rebuild the features for another warp factor without reading the audio again.
     */
    private float[] MY_LogEnergy = null;
    private double[] doubleBuffer;
    private float[] doubleWindow;
    private double[][] MY_doubleBuffer = null;
    /**
     * Feature rows [frame][VecLen]: columns 0..12 hold the static values, 13..25 the deltas and
     * 26..38 the delta-deltas once DT_DT2 has run.
     */
    private float[][] BufferCoef = null;
    /**
     * Cosine weights; row i - 1 holds coefficient i, for i = 1..12, across the 23 channels.
     */
    private float[] pDCTMatrix = null;
    private float[] CircdoubleBuffer = null;
    private int CFBPointer;
    /**
     * Field initialisers run in declaration order, so NUM_CHANNELS is already 23 here and the
     * array gets 23 slots; each feature pass rebuilds the filters themselves.
     */
    private FFT_Window[] FirstWindow = new FFT_Window[NUM_CHANNELS];
    private FileInputStream st_wav_file = null;
    /**
     * Scratch integer shared across methods: set to log2(FFTLength) right before each rfft, which
     * reads it as its stage count, then reused as a bin index while building the mel filters.
     */
    private int TmpInt;
    private int VecLen = 0;
    /**
     * Find_VTL search state: x is the warp factor in thousandths, STEP the probe distance, and A,
     * B, C the scores at x, x - STEP and x + STEP.
     */
    private int x, STEP;
    private float A, B, C;
    /**
     * nesbat (TestSize / RefSize) and p_div_num (band half-width) are set by the DTW methods and
     * read by P_Dist_S and P_Dist_A, so those helpers check band edges correctly only during a DTW
     * run; sum1 and sum2 are scratch.
     */
    protected float nesbat;
    protected float sum1;
    protected float sum2;
    protected int p_div_num;
    /**
     * Sizes dtw_fast uses when FOR_VTLN is true; Find_VTL caps them so the larger is at most 305
     * frames.
     */
    private int RefSize_vtl, TestSize_vtl;
    /**
     * Indices of the loudest byte in TestPat_ahang and RefPat_ahang, found anew by each
     * dtw_fast_ahang.
     */
    protected int max_test = 0;
    int max_ref = 0;
    /**
     * Capacity of the per-frame arrays: file bytes / (2 * FrameShift) + 5. The reading pass never
     * yields more frames than that quotient, so the arrays also have room for the row count after
     * end_of_mfcc.
     */
    private int max_frm_count;

    /**
     * Reads InFilename from byte 0 as raw samples and builds its features. r_t_mod 1 or 4 stores
     * them as the reference (4 without deltas), 2 stores them as the test and returns the dtw_fast
     * score, and 3 first searches a warp factor with Find_VTL against the current reference.
     * Returns -9 when max_frm_count is under 8, which at div_num_frm 1 means fewer than 960 bytes;
     * a file that can't be opened leaves max_frm_count at its previous value, 0 on a fresh
     * instance.
     */
    public double do_mfcc_dtw(String InFilename, int r_t_mod) {

        // A positive div_num_frm scales the 400 / 160 / 512 frame, shift and FFT sizes up, and a
        // negative one divides them: 2 gives 800 / 320 / 1024 and -2 gives 200 / 80 / 256. Zero
        // reaches the division and throws ArithmeticException. The else branch leaves div_num_frm
        // positive, so the next call scales up. MAXWINDOWSIZE follows FFTLength when scaling up and
        // must stay at least FFTLength.
        if (div_num_frm > 0) {
            FrameLength = div_num_frm * 400;
            FrameShift = div_num_frm * 160;
            FFTLength = div_num_frm * 512;
            MAXWINDOWSIZE = FFTLength;
        } else {
            div_num_frm = Math.abs(div_num_frm);
            FrameLength = 400 / div_num_frm;
            FrameShift = 160 / div_num_frm;
            FFTLength = 512 / div_num_frm;
        }

        int i, j = 0;

        // The window table holds only the first half; Window() mirrors it for the second half.
        doubleBuffer = new double[MAXWINDOWSIZE + 1];
        doubleWindow = new float[MAXWINDOWSIZE / 2];

        try {
            st_wav_file = new FileInputStream(InFilename);
            // Example: a 32,000-byte file with FrameShift 160 gives 32000 / 320 + 5 = 105 slots.
            max_frm_count = (int) (st_wav_file.getChannel().size() / (FrameShift * 2) + 5);

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (max_frm_count < 8) {
            return -9;
        }

        if (Noc0) {
            c0_drop = 1;
        } else {
            c0_drop = 0;
        }
        if (NologE) {
            loge_keep = 0;
        } else {
            loge_keep = 1;
        }

        // 3 x (13 - 1 + 1) = 39 with the defaults: static values, deltas and delta-deltas.
        VecLen = ((NUM_CEP_COEFF - c0_drop + loge_keep) * 3);
        CFBSize = FrameLength + 2;
        CircdoubleBuffer = new float[CFBSize];
        pDCTMatrix = new float[(NUM_CEP_COEFF - 1) * NUM_CHANNELS];

        /* reset pre-emphasis */
        CircdoubleBuffer[0] = CircdoubleBuffer[1] = 0.0f;
        // CFBPointer marks the newest filtered sample; reads write from CFBPointer + 2 because
        // slot + 1 still holds the raw sample the DC filter needs next.
        CFBPointer = 0;

        /* Create pre-calculated hamming window, for speed-up*/
        for (i = 0; i < (FrameLength / 2); i++) {
            // Example with FrameLength 400: the denominator is 399, i runs 0..199, and the weight
            // rises from 0.08 at i = 0 to just under 1 at i = 199.
            doubleWindow[i] = (float) (0.54f - 0.46f * Math.cos(PIx2 * i / (FrameLength - 1)));
        }
        /* DCT Matrix (no energy term, using (1-1) ON dct_coefs)
         pre-calculated discrete cosine weights for mel-scale
         */
        for (i = 1; i < NUM_CEP_COEFF; i++) {
            for (j = 0; j < NUM_CHANNELS; j++) {
                // Weight cos(pi * i * (j + 0.5) / 23); coefficient 0 has no row because DCT()
                // computes it as a plain sum.
                pDCTMatrix[(i - 1) * NUM_CHANNELS + j] = (float) Math.cos(M_PI * i / NUM_CHANNELS * (j + 0.5f));
            }
        }

        // Priming: fills FrameLength - FrameShift (240) samples from slot 2, so each later read of
        // FrameShift samples completes a full frame; the boolean result is ignored.
        ReadWave(CFBPointer + 2, FrameLength - FrameShift);
        // Filters the primed samples and advances CFBPointer by the same 240, so the next read
        // lands right after them.
        DCOffsetFilter(FrameLength - FrameShift);
        MY_LogEnergy = new float[max_frm_count];
        MY_doubleBuffer = new double[max_frm_count][MAXWINDOWSIZE + 1];
        BufferCoef = new float[max_frm_count][VecLen];
        FrameCounter = 0;
        // Each pass reads FrameShift new samples; ReadWave returns false once fewer than that many
        // remain, so a trailing partial hop is dropped and FrameCounter ends as the number of full
        // frames.
        while (ReadWave((CFBPointer + 2) % CFBSize, FrameShift)) {
            DCOffsetFilter(FrameShift);
            /* calc Energy logE of logarithmic frame energy, after offset */
            LogEnergy = 0.0f;
            // The frame is the FrameLength filtered samples ending at CFBPointer, oldest first
            // from CFBPointer + 3. Example: CFBSize 402 and CFBPointer 240 give slots 243..401
            // then 0..240.
            for (i = 0; i < FrameLength; i++) {
                LogEnergy += (CircdoubleBuffer[(CFBPointer + i + 3) % CFBSize] * CircdoubleBuffer[(CFBPointer + i + 3) % CFBSize]);
            }
            /* check with floor */
            if (LogEnergy < EnergyFloor_logE) {
                LogEnergy = ENERGYFLOOR_logE;
            } else {
                LogEnergy = (float) Math.log((double) LogEnergy);
            }
            MY_LogEnergy[FrameCounter] = LogEnergy;
            /* do preemphasis filtering*/
            for (i = 0; i < FrameLength; i++) { /* work from newest to oldest sample! */
                // Pre-emphasis x[n] - 0.97 x[n-1]: each sample's predecessor is one slot back, and
                // for i = 0 it is the filtered sample at CFBPointer + 2, just before the frame.
                doubleBuffer[i] = (CircdoubleBuffer[(CFBPointer + i + 3) % CFBSize] - PRE_EMPHASIS * CircdoubleBuffer[(CFBPointer + i + 2) % CFBSize]);
            }
            // Window() touches only the first FrameLength slots, so the zero padding that follows
            // (slots 400..511 at the default sizes) stays zero.
            Window();
            /* fill remaining frame with zeros */
            for (i = FrameLength; i < FFTLength; i++)
                doubleBuffer[i] = 0.0f;

            // Example: FFTLength 512 gives 9. It is set here because rfft reads this field and the
            // filterbank setup below overwrites it.
            TmpInt = ((int) (Math.log10((double) FFTLength) / Math.log10(2.0)));
            rfft();

            // rfft leaves the two parts of bin i in slots i and FFTLength - i; bins 0 and
            // FFTLength / 2 have only one part, so their magnitude is just the absolute value.
            doubleBuffer[0] = Math.abs(doubleBuffer[0]);
            for (i = 1; i < FFTLength / 2; i++)
                doubleBuffer[i] = Math.sqrt(doubleBuffer[i] * doubleBuffer[i] + doubleBuffer[FFTLength - i] * doubleBuffer[FFTLength - i]);
            doubleBuffer[FFTLength / 2] = Math.abs(doubleBuffer[FFTLength / 2]);

            // The whole buffer, padding included, is saved per frame because end_of_mfcc starts
            // each warp from this unwarped spectrum.
            System.arraycopy(doubleBuffer, 0, MY_doubleBuffer[FrameCounter], 0, doubleBuffer.length);
            FrameCounter++;
        }// end of save data
        try {
            st_wav_file.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Calculates the first window vectors for the Mel filterbank (triangles overlayed on fft buffer)
        double start_mel;
        double fs_per_2_mel;

        // Mel scale 2595 log10(1 + f / 700): the lower edge is 64 Hz and the upper edge
        // (FrameShift * 100) / 2, which is 8000 at FrameShift 160.
        start_mel = 2595.0 * Math.log10(1.0 + StartingFrequency / 700.0);
        fs_per_2_mel = 2595.0 * Math.log10(1 + ((FrameShift * 100) / 2.0) / 700.0);

        for (i = 0; i < NUM_CHANNELS; i++) {
            double freq;
            FirstWindow[i] = new FFT_Window();
            // Filter i spans mel points i and i + 2 of 25 equally spaced points, converted back to
            // frequency and then to an FFT bin by FFTLength * f / (FrameShift * 100), rounded.
            // Example: filter 0 starts at 64 Hz, and 512 * 64 / 16000 = 2.05 gives bin 2.
            freq = 700.0 * (Math.pow(10.0, (start_mel + i / (NUM_CHANNELS + 1.0) * (fs_per_2_mel - start_mel)) / 2595.0) - 1.0);
            TmpInt = (int) (FFTLength * freq / (FrameShift * 100) + 0.5);

            FirstWindow[i].StartingPoint = TmpInt;
            freq = 700.0 * (Math.pow(10.0, (start_mel + (i + 2.0) / (NUM_CHANNELS + 1.0) * (fs_per_2_mel - start_mel)) / 2595.0) - 1.0);
            // Length counts both end bins: last bin - first bin + 1.
            FirstWindow[i].Length = (int) ((FFTLength * freq / (FrameShift * 100) + 0.5) - TmpInt + 1.0);
            FirstWindow[i].Data = new float[FirstWindow[i].Length];
        }

        /* Mel-filter windows are overlayed and melscaled*/
        TmpInt = 0;
        for (j = 0; j < NUM_CHANNELS; j++) {
            int low_part_length;
            if (j == NUM_CHANNELS - 1) {
                low_part_length = TmpInt - FirstWindow[j].StartingPoint + 1;
            } else {
                low_part_length = FirstWindow[j + 1].StartingPoint - FirstWindow[j].StartingPoint + 1;
            }
            int hgh_part_length = FirstWindow[j].Length - low_part_length + 1;

            // The rising side reaches 1 at the peak, and the falling side descends without
            // reaching 0. Example: low 3 and Length 5 give hgh 3 and weights 1/3, 2/3, 1, 2/3,
            // 1/3.
            for (i = 0; i < low_part_length; i++) {
                FirstWindow[j].Data[i] = (i + 1) / (float) low_part_length;
            }

            for (i = 1; i < hgh_part_length; i++) {
                FirstWindow[j].Data[low_part_length + i - 1] = (hgh_part_length - i) / (float) hgh_part_length;
            }
            TmpInt = FirstWindow[j].StartingPoint + FirstWindow[j].Length - 1;
        }
        es_vtl = 1;
        if (r_t_mod == 3) {
            // Find_VTL compares against RefPat and RefSize, so a reference must already be stored;
            // it also leaves FrameCounter at its capped test length, which the end_of_mfcc call
            // below then uses.
            es_vtl = Find_VTL();
        }
        // end_of_mfcc leaves FrameCounter at the last frame index, so adding 1 restores the frame
        // count.
        end_of_mfcc(es_vtl);
        FrameCounter += 1;
        
        if (r_t_mod != 4) {
            // For r_t_mod 4 DT_DT2 is skipped, so columns 13..38 stay at the zero they were
            // allocated with.
            DT_DT2(NUM_CEP_COEFF - c0_drop + loge_keep, FrameCounter);
        }

        // Mean subtraction covers only the 13 static columns; deltas are left as computed.
        CMS_Normalization(FrameCounter, NUM_CEP_COEFF - c0_drop + loge_keep);

        // On booleans | evaluates both sides and here gives the same result as ||.
        if (r_t_mod == 4 | r_t_mod == 1) {

            // The inner arrays allocated here are replaced at once, because arraycopy copies row
            // references from BufferCoef.
            RefPat = new float[FrameCounter][39];
            System.arraycopy(BufferCoef, 0, RefPat, 0, FrameCounter);
            RefSize = FrameCounter;
        }
        if (r_t_mod == 3 | r_t_mod == 2) {
            TestPat = new float[FrameCounter][39];
            System.arraycopy(BufferCoef, 0, TestPat, 0, FrameCounter);
            TestSize = FrameCounter;
            // -4 is returned only if dtw_fast throws; otherwise its own -2 or -3 length codes or
            // its score pass through.
            double res = -4;
            try {
                res = dtw_fast(false, 39);
            } catch (Exception e) {
            }
            return res;
        } else {
            return -1;
        }
    }

    /**
     * Writes RefSize records of 52 bytes into dir under external storage, creating the directory
     * if needed. Each record holds the first 13 floats of a RefPat row as little-endian raw IEEE
     * bits; the delta columns aren't written. load_from_file reads the same layout back, and a
     * failed open or write is only printed.
     */
    public void save_to_file(String dir, String file_name) {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, dir);
        if (!file.exists())
            file.mkdirs();
        String s = file.getAbsolutePath() + "/" + file_name;
        byte[] buffer_byte = new byte[52];

        try {
            FileOutputStream out = new FileOutputStream(s);
            for (int i = 0; i < RefSize; i++) {
                for (int j = 0; j < 13; j++) {
                    int tmp_int = Float.floatToRawIntBits(RefPat[i][j]);

                    // Low byte first: float 1.0 (bits 0x3F800000) becomes the bytes 00 00 80 3F.
                    buffer_byte[j * 4 + 0] = (byte) (tmp_int & 0xff);
                    buffer_byte[j * 4 + 1] = (byte) ((tmp_int >> 8) & 0xff);
                    buffer_byte[j * 4 + 2] = (byte) ((tmp_int >> 16) & 0xff);
                    buffer_byte[j * 4 + 3] = (byte) ((tmp_int >> 24) & 0xff);
                }
                out.write(buffer_byte);
            }
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads an amplitude byte pattern into RefPat_ahang. With id >= 0, the 8-byte index entry id
     * gives an absolute start offset and a byte count; with a negative id the whole file is read.
     * The array is one byte longer than the count, and the read fills as much of it as the file
     * supplies.
     */
    public void load_from_file_ahang(String file_name, int id) {
        try {
            FileInputStream in = new FileInputStream(file_name);
            if (id > -1) {
                in.skip((id) * 8);
                byte[] buffer_byte_idx = new byte[8];
                in.read(buffer_byte_idx);
                // Little-endian int; the top byte is left unmasked because shifting a
                // sign-extended byte by 24 discards the extra bits, giving the same value as
                // masking.
                st_read_file = (buffer_byte_idx[0] & 0xff) + ((buffer_byte_idx[1] & 0xff) << 8) + ((buffer_byte_idx[2] & 0xff) << 16) + ((buffer_byte_idx[3]) << 24);
                size_read_file = (buffer_byte_idx[4] & 0xff) + ((buffer_byte_idx[5] & 0xff) << 8) + ((buffer_byte_idx[6] & 0xff) << 16) + ((buffer_byte_idx[7]) << 24);
                // After reading entry id the stream sits at (id + 1) * 8, so this skip reaches the
                // absolute start. Example: id 2 with start 400 sits at 24 and skips 376.
                int p = st_read_file - (id) * 8 - 8;
                in.skip(p);
                RefSize_ahang = size_read_file + 1;
            } else {
                RefSize_ahang = (int) (in.getChannel().size()) + 1;
            }
            RefPat_ahang = new byte[RefSize_ahang];
            in.read(RefPat_ahang);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With id >= 0, entry id of an 8-byte index gives a start offset and a frame count; with id <
     * 0 the whole file is read as 52-byte records. r_t_mod 1 stores the pattern as the reference
     * and returns -1; any other value stores it as the test and returns the dtw_fast score, or -4
     * if that throws. A file that can't be read stores nothing and returns -4.
     */
    public double load_from_file(String file_name, int r_t_mod, int id) {
        // file structure
        //[st_pos1],[max_frm1]
        //....
        //[st_posLast],[max_frmLast, 
        // [pos1],[pos2],[pos3]		   
        //...........................
        // [last_pos]
        //...........................
        // [last_frame]
        // [1-pos], [2-pos],[3-pos]

        byte[] buffer_byte = new byte[52];
        try {
            FileInputStream in = new FileInputStream(file_name);
            // The index lookup and skip arithmetic match load_from_file_ahang, except that the
            // second int is taken as a frame count rather than a byte count.
            if (id > -1) {
                in.skip(id * 8);

                byte[] buffer_byte_idx = new byte[8];
                in.read(buffer_byte_idx);
                st_read_file = (buffer_byte_idx[0] & 0xff) + ((buffer_byte_idx[1] & 0xff) << 8) + ((buffer_byte_idx[2] & 0xff) << 16) + ((buffer_byte_idx[3]) << 24);
                size_read_file = (buffer_byte_idx[4] & 0xff) + ((buffer_byte_idx[5] & 0xff) << 8) + ((buffer_byte_idx[6] & 0xff) << 16) + ((buffer_byte_idx[7]) << 24);
                int p = st_read_file - id * 8 - 8;
                in.skip(p);
                FrameCounter = size_read_file;
            } else {
                // Without an index the file is taken as bare records: 5,200 bytes give 100 frames.
                FrameCounter = (int) (in.getChannel().size() / 52);
            }
            max_frm_count = FrameCounter + 5;
            // Rows are 39 wide, but only 13 columns are filled from the file, so the delta columns
            // of loaded patterns stay zero while P_Dist_S still compares all 39.
            BufferCoef = new float[max_frm_count][39];
            for (int i = 0; i < FrameCounter; i++) {
                in.read(buffer_byte);
                for (int j = 0; j < 13; j++) {
                    int tmp_int =
                            (buffer_byte[j * 4 + 0] & 0xff) +
                                    ((buffer_byte[j * 4 + 1] & 0xff) << 8) +
                                    ((buffer_byte[j * 4 + 2] & 0xff) << 16) +
                                    ((buffer_byte[j * 4 + 3]) << 24);

                    BufferCoef[i][j] = Float.intBitsToFloat(tmp_int);
                }
            }
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return -4;
        }

        // r_t_mod 1 only stores; any other value scores against the current RefPat, which must
        // already be set.
        if (r_t_mod == 1) {
            RefPat = new float[FrameCounter][39];
            System.arraycopy(BufferCoef, 0, RefPat, 0, FrameCounter);
            RefSize = FrameCounter;
            return -1;
        } else {
            TestPat = new float[FrameCounter][39];
            System.arraycopy(BufferCoef, 0, TestPat, 0, FrameCounter);
            TestSize = FrameCounter;
            double res = -4;
            try {
                res = dtw_fast(false, 39);
            } catch (Exception e) {
            }

            return res;
        }
    }

    /**
     * Reads index entry id of file_name inside dir under external storage into st_read_file (start
     * offset) and size_read_file (count), creating dir if absent. A negative id sets both to -1
     * without opening anything.
     */
    public void load_idx_file(String dir, String file_name, int id) {
        // file structure
        //[st_pos1],[max_frm1]
        //....
        //[st_posLast],[max_frmLast, 
        // [pos1],[pos2],[pos3]		   
        //...........................
        // [last_pos]
        //...........................
        // [last_frame]
        // [1-pos], [2-pos],[3-pos]
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, dir);
        if (!file.exists())
            file.mkdirs();
        String s = file.getAbsolutePath() + "/" + file_name;

        byte[] buffer_byte = new byte[8];
        if (id < 0) {
            st_read_file = -1;
            size_read_file = -1;
        } else {
            try {
                FileInputStream in = new FileInputStream(s);
                // Entry id starts at byte id * 8; each entry is two little-endian ints.
                in.skip(id * 8);
                in.read(buffer_byte);
                st_read_file = (buffer_byte[0] & 0xff) + ((buffer_byte[1] & 0xff) << 8) + ((buffer_byte[2] & 0xff) << 16) + ((buffer_byte[3]) << 24);
                size_read_file = (buffer_byte[4] & 0xff) + ((buffer_byte[5] & 0xff) << 8) + ((buffer_byte[6] & 0xff) << 16) + ((buffer_byte[7]) << 24);

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cosine distance 1 - cos(angle) between RefPat row i and TestPat row j over all 39 columns: 0
     * for parallel vectors and up to 2 for opposite ones. Returns 1E30 when j lies exactly on
     * either band edge, (int)(i * nesbat) +/- p_div_num, using the values set by the current DTW
     * call. An all-zero row gives 0/0, so NaN.
     */
    private float P_Dist_S(int i, int j) {
        float ReturnVal = 1E30f;
        if ((int) ((i) * nesbat) - p_div_num == j | (int) ((i) * nesbat) + p_div_num == j) {

        } else {
            sum1 = 0; sum2 = 0;
            float prod = 0;
            for (int k = 0; k < 39; k++) {
                prod += (RefPat[i][k] * TestPat[j][k]);
                sum1 += (RefPat[i][k] * RefPat[i][k]);
                sum2 += (TestPat[j][k] * TestPat[j][k]);
            }
            ReturnVal = (float) (1 - prod / (Math.sqrt(sum1) * Math.sqrt(sum2)));
        }
        return ReturnVal;
    }

    /**
     * Band-limited DTW of RefPat against TestPat; returns 100 - 100 * (accumulated cost / path
     * cells), so identical patterns score 100. Returns -2 when 2 * test < ref + 10 and -3 when 2 *
     * ref < test + 10, because each step moves at most two frames on one axis per frame on the
     * other. Example: ref 100 with test 54 gives 108 < 110, so -2. FOR_VTLN picks the *_vtl sizes,
     * and vec_dim applies only on grids of up to 2,000,000 cells.
     */
    public float dtw_fast(boolean FOR_VTLN, int vec_dim) {
        float VERY_BIG = 1E30f;
        int i, j;

        lst_heja = new int[1];
        lst_heja[0] = 0;
        int P_TestSize, P_RefSize;
        if (FOR_VTLN) {
            P_TestSize = TestSize_vtl;
            P_RefSize = RefSize_vtl;
        } else {
            P_TestSize = TestSize;
            P_RefSize = RefSize;
        }

        if (P_TestSize * 2 < P_RefSize + 10) {
            return -2;
        } else if (P_RefSize * 2 < P_TestSize + 10) {
            return -3;
        }

        // move[ref][test] records the chosen step: 1 came from (ref - 1, test - 2), 2 diagonally,
        // 3 from (ref - 2, test - 1). 0 means the cell was never computed, which stops the
        // backtrack.
        byte[][] move = new byte[P_RefSize][P_TestSize];
        // warp collects (test, ref) pairs from the backtrack, end first.
        short[][] warp = new short[P_RefSize * 2][2];
        // Fixed band half-width of 60 frames; dtw_fast_ahang instead scales it with the pattern
        // length.
        int x_div = 60;
        p_div_num = x_div;
        nesbat = (float) P_TestSize / P_RefSize;

        tid_dtw[] id_dtw = new tid_dtw[P_RefSize];
        int band_size = 0;
        // Each reference row keeps only the test columns within p_div_num of (int)(i * nesbat),
        // clipped to 0..TestSize - 1, stored packed so that cell (i, j) lives at st_pos + j - st.
        // Example: nesbat 1.2 and row 100 give centre 120, columns 60..180 and 121 slots.
        for (i = 0; i < P_RefSize; i++) {
            int st_j = (int) ((i) * nesbat);
            st_j -= p_div_num;
            if (st_j < 1) {
                st_j = 0;
            }
            int en_j = (int) ((i) * nesbat);
            en_j += p_div_num;
            if (en_j > P_TestSize - 1) {
                en_j = P_TestSize - 1;
            }
            id_dtw[i] = new tid_dtw();
            id_dtw[i].st = (short) st_j;
            id_dtw[i].en = (short) en_j;
            id_dtw[i].st_pos = band_size;
            band_size += (en_j - st_j + 1);
        }
        float[] P_GlobDist = new float[band_size];

        // Grids above 2,000,000 cells compute distances on demand through P_Dist_S instead of
        // holding a P_Dist array the size of the band.
        if ((P_TestSize) * (P_RefSize) > 2000000) {
            // Writes VERY_BIG into the three packed slots starting at (i, centre + p_div_num),
            // stopping at the last test column.
            for (i = 0; i < P_RefSize; i++) {
                int st_j = (int) ((i) * nesbat);
                st_j += p_div_num;
                if (st_j <= P_TestSize - 1) {
                    for (j = st_j; j <= st_j + 2; j++) {
                        if (j > P_TestSize - 1) {
                            break;
                        } else {
                            P_GlobDist[id_dtw[i].st_pos + (j - id_dtw[i].st)] = VERY_BIG;
                        }
                    }
                }
            }
            for (i = 0; i < P_RefSize; i++) {
                int st_j = (int) ((i) * nesbat);
                st_j += p_div_num;
                if (st_j <= P_TestSize - 1) {
                    for (j = st_j; j <= st_j + 2; j++) {
                        if (j > P_TestSize - 1) {
                            break;
                        } else {
                            P_GlobDist[id_dtw[i].st_pos + (j - id_dtw[i].st)] = VERY_BIG;
                        }
                    }
                }
            }

            // Start conditions: the path must begin at (0, 0); column 0 above row 0 and cell (0,
            // 1) are blocked, and (1, 1) is reached diagonally.
            P_GlobDist[id_dtw[0].st_pos + (0 - id_dtw[0].st)] = P_Dist_S(0, 0);
            for (i = 1; i < P_RefSize; i++) {
                P_GlobDist[id_dtw[i].st_pos + (0 - id_dtw[i].st)] = VERY_BIG;
            }
            P_GlobDist[id_dtw[0].st_pos + (1 - id_dtw[0].st)] = VERY_BIG;
            P_GlobDist[id_dtw[1].st_pos + (1 - id_dtw[1].st)] = P_GlobDist[id_dtw[0].st_pos + (0 - id_dtw[0].st)] + P_Dist_S(1, 1);
            move[1][1] = 2;

            for (i = 2; i < P_RefSize; i++) {
                P_GlobDist[id_dtw[i].st_pos + (1 - id_dtw[i].st)] = VERY_BIG;
            }
            int st_iii = 2;
            // Here j walks the reference rows from 2, and i walks the test columns in that row's
            // band, from 2 at least because the steps reach back two frames.
            for (j = st_iii; j < P_RefSize; j++) {
                int st_ii;
                if (id_dtw[j].st < 2) {
                    st_ii = 2;
                } else {
                    st_ii = id_dtw[j].st;
                }
                for (i = st_ii; i <= id_dtw[j].en; i++) {
                    // Rows 0 and 1 are refreshed on every pass: row 0 is blocked beyond column 0,
                    // so row 1 cells from column 2 come out at VERY_BIG or more.
                    P_GlobDist[id_dtw[0].st_pos + (i - id_dtw[0].st)] = VERY_BIG;
                    P_GlobDist[id_dtw[1].st_pos + (i - id_dtw[1].st)] = P_GlobDist[id_dtw[0].st_pos + (i - 1 - id_dtw[0].st)] + P_Dist_S(1, i);
                    float top;
                    // top and bot add the skipped cell's local distance as well as the target's,
                    // while mid adds only the target's, so a diagonal step costs one local
                    // distance and the others two.
                    top = P_GlobDist[id_dtw[j - 1].st_pos + (i - 2 - id_dtw[j - 1].st)] + P_Dist_S(j, i - 1) + P_Dist_S(j, i);
                    float mid;
                    mid = P_GlobDist[id_dtw[j - 1].st_pos + (i - 1 - id_dtw[j - 1].st)] + P_Dist_S(j, i);
                    float bot;
                    bot = P_GlobDist[id_dtw[j - 2].st_pos + (i - 1 - id_dtw[j - 2].st)] + P_Dist_S(j - 1, i) + P_Dist_S(j, i);
                    float cheapest;
                    int step;
                    // Strict comparisons decide ties: top never wins a tie, and mid loses a tie
                    // with bot unless all three are equal. Example: top 5, mid 3, bot 3 gives step
                    // 3.
                    if (top < mid & top < bot) {
                        cheapest = top;
                        step = 1;
                    } else if (mid < bot) {
                        cheapest = mid;
                        step = 2;
                    } else {
                        cheapest = bot;
                        step = 3;
                    }
                    if (mid == bot & top == mid) {
                        step = 2;
                    }

                    P_GlobDist[id_dtw[j].st_pos + (i - id_dtw[j].st)] = cheapest;
                    move[j][i] = (byte) step;
                }
            }
        } else {
            // Small grids fill P_Dist over the whole band first, using only the first vec_dim
            // columns: 13 during the warp search, 39 otherwise.
            float[] P_Dist = new float[band_size];
            for (i = 0; i < P_RefSize; i++) {
                int st_j = (int) ((i) * nesbat);
                st_j -= p_div_num;
                if (st_j < 1) {
                    st_j = 0;
                }
                int en_j = (int) ((i) * nesbat);
                en_j += p_div_num;
                if (en_j > P_TestSize - 1) {
                    en_j = P_TestSize - 1;
                }
                for (j = st_j; j <= en_j; j++) {
                    sum1 = 0; sum2 = 0;
                    float prod = 0;
                    for (int k = 0; k < vec_dim; k++) {
                        prod += (RefPat[i][k] * TestPat[j][k]);
                        sum1 += (RefPat[i][k] * RefPat[i][k]);
                        sum2 += (TestPat[j][k] * TestPat[j][k]);
                    }
                    P_Dist[id_dtw[i].st_pos + (j - id_dtw[i].st)] = (float) (1 - prod / (Math.sqrt(sum1) * Math.sqrt(sum2)));

                    // Distances above 1, from negatively correlated frames, are capped at 1, so
                    // they cost the same as orthogonal frames.
                    if (P_Dist[id_dtw[i].st_pos + (j - id_dtw[i].st)] > 1) {
                        P_Dist[id_dtw[i].st_pos + (j - id_dtw[i].st)] = 1;
                    }
                }
            }
            // Blocks the lower band edge, (int)(i * nesbat) - p_div_num, when it isn't clipped to
            // 0.
            for (i = 0; i < P_RefSize; i++) {
                int st_j = (int) ((i) * nesbat);
                st_j -= p_div_num;
                if (st_j >= 0) {
                    P_Dist[id_dtw[i].st_pos + (st_j - id_dtw[i].st)] = VERY_BIG;
                }
            }
            // Blocks the upper band edge in P_Dist and presets the same three GlobDist slots as
            // the large-grid branch.
            for (i = 0; i < P_RefSize; i++) {
                int st_j = (int) ((i) * nesbat);
                st_j += p_div_num;
                if (st_j <= P_TestSize - 1) {
                    P_Dist[id_dtw[i].st_pos + (st_j - id_dtw[i].st)] = VERY_BIG;
                    for (j = st_j; j <= st_j + 2; j++) {
                        if (j > P_TestSize - 1) {
                            break;
                        } else {
                            P_GlobDist[id_dtw[i].st_pos + (j - id_dtw[i].st)] = VERY_BIG;
                        }
                    }
                }
            }

            P_GlobDist[id_dtw[0].st_pos + (0 - id_dtw[0].st)] = P_Dist[id_dtw[0].st_pos + (0 - id_dtw[0].st)];
            for (i = 1; i < P_RefSize; i++) {
                P_GlobDist[id_dtw[i].st_pos + (0 - id_dtw[i].st)] = VERY_BIG;
            }
            P_GlobDist[id_dtw[0].st_pos + (1 - id_dtw[0].st)] = VERY_BIG;
            P_GlobDist[id_dtw[1].st_pos + (1 - id_dtw[1].st)] = P_GlobDist[id_dtw[0].st_pos + (0 - id_dtw[0].st)] + P_Dist[id_dtw[1].st_pos + (1 - id_dtw[1].st)];
            move[1][1] = 2;

            for (i = 2; i < P_RefSize; i++) {
                P_GlobDist[id_dtw[i].st_pos + (1 - id_dtw[i].st)] = VERY_BIG;
            }
            int st_iii = 2;
            for (j = st_iii; j < P_RefSize; j++) {
                int st_ii;
                if (id_dtw[j].st < 2) {
                    st_ii = 2;
                } else {
                    st_ii = id_dtw[j].st;
                }
                for (i = st_ii; i <= id_dtw[j].en; i++) {
                    P_GlobDist[id_dtw[0].st_pos + (i - id_dtw[0].st)] = VERY_BIG;
                    P_GlobDist[id_dtw[1].st_pos + (i - id_dtw[1].st)] = P_GlobDist[id_dtw[0].st_pos + (i - 1 - id_dtw[0].st)] + P_Dist[id_dtw[1].st_pos + (i - id_dtw[1].st)];
                    float top; /*compute minimum over legal predecessors*/
                    top = P_GlobDist[id_dtw[j - 1].st_pos + (i - 2 - id_dtw[j - 1].st)] + P_Dist[id_dtw[j].st_pos + (i - 1 - id_dtw[j].st)] + P_Dist[id_dtw[j].st_pos + (i - id_dtw[j].st)];
                    float mid;
                    mid = P_GlobDist[id_dtw[j - 1].st_pos + (i - 1 - id_dtw[j - 1].st)] + P_Dist[id_dtw[j].st_pos + (i - id_dtw[j].st)];
                    float bot;
                    bot = P_GlobDist[id_dtw[j - 2].st_pos + (i - 1 - id_dtw[j - 2].st)] + P_Dist[id_dtw[j - 1].st_pos + (i - id_dtw[j - 1].st)] + P_Dist[id_dtw[j].st_pos + (i - id_dtw[j].st)];
                    float cheapest;
                    int step;

                    if (top < mid & top < bot) {
                        cheapest = top;
                        step = 1;
                    } else if (mid < bot) {
                        cheapest = mid;
                        step = 2;
                    } else {
                        cheapest = bot;
                        step = 3;
                    }
                    // on a three-way tie prefer the diagonal step
                    if (mid == bot & top == mid) {
                        step = 2;
                    }

                    P_GlobDist[id_dtw[j].st_pos + (i - id_dtw[j].st)] = cheapest;     /*record best predecessor*/
                    move[j][i] = (byte) step;
                }
            }
        }

        // Backtrack from the last cell, following move codes while both indices are positive;
        // steps 1 and 3 also record the skipped cell, so N + 1 is the number of cells recorded.
        int X = P_TestSize - 1;
        int Y = P_RefSize - 1;
        int N = 0;

        warp[N][0] = (short) X;
        warp[N][1] = (short) Y;
        while (Y > 0 & X > 0) {
            N++;
            // More than 2 * TestSize steps, or a cell with no move code, ends the trace with N
            // forced to TestSize - 2.
            if (N > P_TestSize * 2) {
                N = P_TestSize - 2;
                break;
            }
            if (move[Y][X] == 1) //MOVE IS NEW
            {
                warp[N][0] = (short) (X - 1);
                warp[N][1] = (short) Y;
                N++;
                X -= 2;
                Y--;
            } else if (move[Y][X] == 2) {
                X--;
                Y--;
            } else if (move[Y][X] == 3) { // MOVE IS NEW
                warp[N][0] = (short) X;
                warp[N][1] = (short) (Y - 1);
                N++;
                X--;
                Y -= 2;
            } else {
                N = P_TestSize - 2;
                break;
            }
            warp[N][0] = (short) X;
            warp[N][1] = (short) Y;
        }

        // lst_heja splits the path from warp index 7 onward into chunks of 33 steps, with x_size =
        // N / 33 - 1 slots (at least 1) preset to 50. Example: N 100 gives 2 slots; chunks close
        // at indices 39 and 72 and fill slot 1 and then slot 0, so the slots run in time order
        // because warp runs from the end.
        j = 0;
        float a = 0;
        int last_i = 7;
        int per_x = 33;
        int x_size = N / per_x - 1;
        if (x_size < 1) {
            x_size = 1;
        }
        lst_heja = new int[x_size];
        for (i = 0; i < lst_heja.length; i++) {
            lst_heja[i] = 50;
        }
        int k = x_size;
        for (i = 7; i < N; i++) {
            a += P_Dist_S(warp[i][1], warp[i][0]);
            j++;
            if (j % per_x == 0) {
                k--;
                if (k > -1) {
                    // Chunk score is 100 - 100 * (accumulated cost at the chunk's later end minus
                    // at its earlier end) / steps. Example: 40.0 and 36.7 over 33 steps give 3.3 /
                    // 33 = 0.1, so 90.
                    lst_heja[k] = (int) (100 - 100 * ((P_GlobDist[id_dtw[warp[last_i][1]].st_pos + (warp[last_i][0] - id_dtw[warp[last_i][1]].st)] - P_GlobDist[id_dtw[warp[i][1]].st_pos + (warp[i][0] - id_dtw[warp[i][1]].st)]) / (i - last_i)));
                }
                last_i = i;
                a = 0;
                j = 0;
            }

        }
        // Final score from the end cell's total cost, averaged over the N + 1 path cells. Example:
        // cost 12 with N 59 gives 12 / 60 = 0.2, so 80; an average above 1 makes the score
        // negative.
        float ReturnVal = P_GlobDist[id_dtw[P_RefSize - 1].st_pos + (P_TestSize - 1 - id_dtw[P_RefSize - 1].st)];

        ReturnVal = 100 - 100 * (ReturnVal / (float) (N + 1.0));

        return ReturnVal;
    }

    /**
     * Regression deltas over a window of +/-3 frames: delta = sum(t * c[i + t]) / 28, where 28 is
     * the sum of t squared for t = -3..3. The delta-delta formula uses the same 28 and t4 = 196,
     * the sum of t to the fourth, giving the fixed denominator 28 * 28 - 7 * 196 = -588. Frames
     * within 3 of either end get zeros. Writes columns nold_cep .. 3 * nold_cep - 1, so rows must
     * be at least that wide.
     */
    private void DT_DT2(int nold_cep, int n_frame) {
        int i;
        double M1 = 3, M2 = 3, TM1, TM2, t4;
        TM1 = (1 + M1) * M1 * (2 * M1 + 1) / 3;
        TM2 = (1 + M2) * M2 * (2 * M2 + 1) / 3;
        t4 = (1 + M2) * M2 * (2 * M2 + 1) * (3 * M2 * M2 + 3 * M2 - 1) / 15;

        for (i = 0; i < n_frame; i++) {
            if (i + M1 > n_frame - 1 | i - M1 < 0) {
                for (int j = 0; j < nold_cep; j++) {// delta
                    BufferCoef[i][j + nold_cep] = 0;
                }
            } else {// delta
                for (int j = 0; j < nold_cep; j++) {
                    double temp1 = 0;
                    for (int t = (int) (-M1); t <= M1; t++) {
                        temp1 += (double) t * BufferCoef[i + t][j];
                    }
                    BufferCoef[i][j + nold_cep] = (float) (temp1 / TM1);
                }
            }

            if (i - M2 < 0 | i + M2 > n_frame - 1) {
                for (int j = 0; j < nold_cep; j++) {// delta delta
                    BufferCoef[i][nold_cep * 2 + j] = 0;
                }
            } else {// delta delta
                for (int j = 0; j < nold_cep; j++) {
                    double temp1 = 0;
                    double temp2 = 0;
                    int temp_t;
                    for (int t = (int) (-M2); t <= M2; t++) {
                        temp_t = t;
                        temp1 += BufferCoef[i + t][j];
                        temp2 += (double) temp_t * temp_t * BufferCoef[i + t][j];
                    }
                    BufferCoef[i][nold_cep * 2 + j] = (float) (2 * (TM2 * temp1 - (2 * M2 + 1) * temp2) / (TM2 * TM2 - (2 * M2 + 1) * t4));
                }
            }
        }
    }

    /**
     * Subtracts each column's mean over the first m frames, for columns 0..n - 1 only.
     */
    private void CMS_Normalization(int m, int n) {
        double[] Mean = new double[n];
        int i, j;
        for (j = 0; j < n; j++) {
            Mean[j] = 0;
            for (i = 0; i < m; i++) {
                Mean[j] += BufferCoef[i][j];
            }
            Mean[j] /= m;
        }
        for (i = 0; i < n; i++) {
            for (j = 0; j < m; j++) {
                BufferCoef[j][i] -= Mean[i];
            }
        }
    }

    /**
     * Rebuilds the static features for each stored frame: restores the unwarped spectrum and log
     * energy, warps by ES_VTLN, applies the mel filters, takes a floored log, runs DCT() and
     * copies the results into BufferCoef. The loop index is written into FrameCounter, leaving it
     * at n - 1 on exit, or at 0 when n is 0.
     */
    private void end_of_mfcc(double ES_VTLN) {
        int k;
        int n = FrameCounter;

        for (k = 0; k < n; k++) {
            FrameCounter = k;
            System.arraycopy(MY_doubleBuffer[FrameCounter], 0, doubleBuffer, 0, MY_doubleBuffer[FrameCounter].length);
            LogEnergy = MY_LogEnergy[FrameCounter];
            DoVTLN(ES_VTLN);

            /* calculate power of FFT Buffer through MelFilterBank*/
            MelFilterBank();

            /* check with lower floor */
            for (int i = 0; i < NUM_CHANNELS; i++) {
                if (doubleBuffer[i] < EnergyFloor_FB) {
                    doubleBuffer[i] = ENERGYFLOOR_FB;
                } else {
                    doubleBuffer[i] = Math.log(doubleBuffer[i]);
                }
            }
            /* calculating Cepstra coefficients */
            DCT();
            // Buffer layout after DCT(): slots 0..22 hold the log mel energies, 23..34 c1..c12,
            // and 35 c0. With c0 dropped, the log energy overwrites slot 35 and the copy takes
            // slots 23..35, c1..c12 then the log energy; with c0 kept, it lands at 36 after c0.
            doubleBuffer[NUM_CHANNELS + NUM_CEP_COEFF - c0_drop] = LogEnergy;
            for (int i = NUM_CHANNELS; i < NUM_CEP_COEFF + NUM_CHANNELS - c0_drop + loge_keep; i++) {
                BufferCoef[FrameCounter][i - NUM_CHANNELS] = (float) doubleBuffer[i];
            }
        }
    }

    /**
     * Computes c_i = sum_j logmel_j * cos(pi * i * (j + 0.5) / 23) for i = 1..12 into slots
     * 23..34, and c0 as the plain sum into slot 35. It reads only slots 0..22, so the writes above
     * them don't disturb its inputs.
     */
    private void DCT() {
        int i, j;

        for (i = 1; i < NUM_CEP_COEFF; i++) {
            doubleBuffer[NUM_CHANNELS + i - 1] = 0.0;
            for (j = 0; j < NUM_CHANNELS; j++) {
                doubleBuffer[NUM_CHANNELS + i - 1] += (doubleBuffer[j] * pDCTMatrix[(i - 1) * NUM_CHANNELS + j]);
            }
        }
        doubleBuffer[NUM_CHANNELS + NUM_CEP_COEFF - 1] = 0.0;
        for (i = 0; i < NUM_CHANNELS; i++) {
            doubleBuffer[NUM_CHANNELS + NUM_CEP_COEFF - 1] += doubleBuffer[i];
        }
    }

    /**
     * Output j is written to slot j while later filters still read bins from their own
     * StartingPoint upward, so results stay intact as long as each StartingPoint is at least its
     * filter index; at the default sizes filter 0 already starts at bin 2.
     */
    private void MelFilterBank() {
        int j, i;
        double Sum;

        for (j = 0; j < NUM_CHANNELS; j++) {
            Sum = 0.0;
            for (i = 0; i < FirstWindow[j].Length; i++) {
                Sum += doubleBuffer[FirstWindow[j].StartingPoint + i] * FirstWindow[j].Data[i];
            }
            doubleBuffer[j] = Sum;
        }
    }


    /**
     * Bilinear frequency warp with alpha = 1 - vtln_factor_d: bin k at omega = 2 pi k / 512 takes
     * the spectrum at omega + 2 atan(alpha sin omega / (1 - alpha cos omega)), interpolated
     * between the two neighbouring bins. Factor 1 gives alpha 0 and, up to rounding, the identity.
     * Example: factor 0.9 at k = 64 maps to about bin 76.4, so about 0.61 of bin 76 plus 0.39 of
     * bin 77. Only bins 1..FFTLength/2 - 1 change, and the 512 is fixed whatever FFTLength is.
     */
    private void DoVTLN(double vtln_factor_d)
    {
        int EXTF_FT_ORDER = 512;
        double omiga_bin = 2.0 * M_PI / EXTF_FT_ORDER;
        int k;

        for (k = 1; k < FFTLength / 2; k++) {
            double omiga = 2.0 * M_PI * k / EXTF_FT_ORDER;
            double omiga_alpha = omiga + 2 * Math.atan((1 - vtln_factor_d) * Math.sin(omiga) / (1 - (1 - vtln_factor_d) * Math.cos(omiga)));

            double omiga_alpha_index = omiga_alpha / omiga_bin;      
            int omiga_l = (int) Math.floor(omiga_alpha_index);		    
            int omiga_h = omiga_l + 1;								    
            double rho = omiga_h - omiga_alpha_index;
            doubleBuffer[k] = rho * doubleBuffer[omiga_l] + (1 - rho) * doubleBuffer[omiga_h];

        }
    }

    /**
     * In-place real FFT of doubleBuffer[0..FFTLength - 1], with TmpInt as log2 of the length. It
     * does bit-reversal reordering, a pass of length-2 butterflies, then TmpInt - 1 stages of
     * L-shaped butterflies with twiddles cos and sin of j e and 3 j e. do_mfcc_dtw reads the
     * result as bin i in slots i and FFTLength - i.
     */
    private void rfft() {
        int n, mmax, m, j, i;
        int xxx = 0;
        double tempi;
        double[] doubleBuffer_tmp = new double[MAXWINDOWSIZE + 1];
        j = 0;
        // The copy feeds the reordering; the last index is its own bit reverse, as is 0, so both
        // loops can stop one short.
        for (i = 0; i < FFTLength - 1; i++) {
            doubleBuffer_tmp[i] = doubleBuffer[i];
        }
        // bit-reversal reordering
        for (i = 0; i < FFTLength - 1; i++) {
            if (i < j) {
                tempi = doubleBuffer_tmp[j];
                doubleBuffer[xxx] = tempi;
                tempi = doubleBuffer_tmp[xxx];
                doubleBuffer[j] = tempi;
            }
            xxx = xxx + 1;
            // Advances j to the next bit-reversed index: for 8 points j runs 0, 4, 2, 6, 1, 5, 3,
            // 7.
            m = FFTLength / 2;
            for (;;) {
                if (m >= 1 & j >= m) {
                    j -= m;
                    m = m / 2;
                } else {
                    break;
                }
            }
            j += m;
        }// for end

        double h0;
        int start = 0, id = 4;
        // Length-2 butterflies (a, b) -> (a + b, a - b) in split-radix order: pairs from 0 every
        // 4, then from 6 every 16, then from 30 every 64, until start passes the end.
        while (start < FFTLength - 1) {
            for (i = start; i < FFTLength; i = i + id) {
                n = i + 1;
                h0 = doubleBuffer[i];
                doubleBuffer[i] += doubleBuffer[n];
                doubleBuffer[n] = h0 - doubleBuffer[n];
            }
            start = id * 2 - 2;
            id = 2 * id * 2;
        }

        xxx = 0;
        mmax = 2;
        // Stage sizes are mmax = 8, 16, ..., 2^TmpInt; n4 and n8 are a quarter and an eighth of
        // mmax, and e = 2 pi / mmax is the twiddle step. Example: FFTLength 512 gives TmpInt 9 and
        // 8 stages, 8 through 512.
        for (int ide = 1; ide < TmpInt; ide++) {
            mmax *= 2;
            int n2 = mmax / 2;
            int n4 = n2 / 2;
            int n8 = n2 / 2 / 2;
            double e = M_PI * 2.0 / mmax;
            start = 0;
            id = mmax * 2;
            while (start < FFTLength) {
                for (i = start; i < FFTLength; i = i + id) {
                    int i1 = i;
                    int i2 = i1 + n4;
                    int i3 = i2 + n4;
                    int i4 = i3 + n4;
                    double t1 = doubleBuffer[i4] + doubleBuffer[i3];
                    doubleBuffer[i4] = doubleBuffer[i4] - doubleBuffer[i3];
                    doubleBuffer[i3] = doubleBuffer[i1] - t1;
                    doubleBuffer[i1] = doubleBuffer[i1] + t1;
                    // The j = 0 and j = n8 butterflies need no table: their twiddles are 1 and
                    // cos(pi / 4), applied as division by sqrt 2.
                    if (n4 != 1) {
                        i1 += n8;
                        i2 += n8;
                        i3 += n8;
                        i4 += n8;
                        t1 = (doubleBuffer[i3] + doubleBuffer[i4]) / M_SQRT2;
                        double t2 = (doubleBuffer[i3] - doubleBuffer[i4]) / M_SQRT2;
                        doubleBuffer[i4] = doubleBuffer[i2] - t1;
                        doubleBuffer[i3] = -doubleBuffer[i2] - t1;
                        doubleBuffer[i2] = doubleBuffer[i1] - t2;
                        doubleBuffer[i1] = doubleBuffer[i1] + t2;
                    }
                }
                start = 2 * id - mmax;
                id = 4 * id;
            }
            // The remaining twiddle positions j = 1..n8 - 1 pair index i + j with its mirror i +
            // n4 - j, so each cos/sin pair serves two outputs.
            for (j = 1; j < n8; j++) {
                double a = j * e;
                double a3 = 3 * a;
                double cc1 = Math.cos(a);
                double ss1 = Math.sin(a);
                double cc3 = Math.cos(a3);
                double ss3 = Math.sin(a3);
                start = 0;
                id = mmax * 2;
                while (start < FFTLength - 2) {
                    i = start;
                    if (start > xxx) {
                        xxx = start;
                    }
                    for (; i < FFTLength - 2; i = i + id) {
                        int i1 = i + j;
                        int i2 = i1 + n4;
                        int i3 = i2 + n4;
                        int i4 = i3 + n4;
                        int i5 = i + n4 - j;
                        int i6 = i5 + n4;
                        int i7 = i6 + n4;
                        int i8 = i7 + n4;
                        double t1 = doubleBuffer[i3] * cc1 + doubleBuffer[i7] * ss1;
                        double t2 = doubleBuffer[i7] * cc1 - doubleBuffer[i3] * ss1;
                        double t3 = doubleBuffer[i4] * cc3 + doubleBuffer[i8] * ss3;
                        double t4 = doubleBuffer[i8] * cc3 - doubleBuffer[i4] * ss3;
                        double t5 = t1 + t3;
                        double t6 = t2 + t4;
                        t3 = t1 - t3;
                        t4 = t2 - t4;
                        t2 = doubleBuffer[i6] + t6;
                        doubleBuffer[i3] = t6 - doubleBuffer[i6];
                        doubleBuffer[i8] = t2;
                        t2 = doubleBuffer[i2] - t3;
                        doubleBuffer[i7] = -doubleBuffer[i2] - t3;
                        doubleBuffer[i4] = t2;
                        t1 = doubleBuffer[i1] + t5;
                        doubleBuffer[i6] = doubleBuffer[i1] - t5;
                        doubleBuffer[i1] = t1;
                        t1 = doubleBuffer[i5] + t4;
                        doubleBuffer[i5] = doubleBuffer[i5] - t4;
                        doubleBuffer[i2] = t1;
                    }

                    start = 2 * id - mmax;
                    id = 4 * id;
                }
            }
        }
    }

    /**
     * Applies the symmetric window from the half table: slot i and slot FrameLength - 1 - i share
     * a weight, so at FrameLength 400 slots 199 and 200 both use entry 199.
     */
    private void Window() {
        for (int i = 0; i < FrameLength / 2; i++) {
            doubleBuffer[i] *= doubleWindow[i];
        }
        for (int i = FrameLength / 2; i < FrameLength; i++) {
            doubleBuffer[i] *= doubleWindow[FrameLength - 1 - i];
        }
    }

    /**
     * DC-removal filter y[n] = x[n] - x[n-1] + 0.999 y[n-1], in place on the ring, one step per
     * sample. Slot CFBPointer holds y[n-1], + 1 the raw x[n-1] and + 2 the raw x[n], and the
     * output replaces x[n-1]. A constant input gives zero difference, so the output decays by
     * 0.999 per sample. The parameter shadows the field FrameShift.
     */
    private void DCOffsetFilter(int FrameShift) {
        int i;

        for (i = 0; i < FrameShift; i++) {
            CircdoubleBuffer[(CFBPointer + 1) % CFBSize] = CircdoubleBuffer[(CFBPointer + 2) % CFBSize] - CircdoubleBuffer[(CFBPointer + 1) % CFBSize] + 0.999f * CircdoubleBuffer[(CFBPointer) % CFBSize];
            CFBPointer = (CFBPointer + 1) % CFBSize;
        }
    }

    /**
     * Reads nSamples 16-bit little-endian samples into the ring from BPointer, wrapping at
     * CFBSize. Returns false without consuming anything when fewer than nSamples * 2 bytes remain,
     * checked against the channel position and size.
     */
    private boolean ReadWave(int BPointer, int nSamples) {
        boolean result = false;
        int i;
        int x_id;
        byte[] data_byte = new byte[nSamples * 2];
        try {
            if (st_wav_file.getChannel().position() + nSamples * 2 > st_wav_file.getChannel().size()) {
                return false;
            }
            if (st_wav_file.read(data_byte) != -1) {
                result = true;
            } else {
                result = false;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (!result) {
            return false;
        }
        // 16-bit little-endian samples
        short[] x = new short[nSamples];
        x_id = 0;
        for (i = 0; i < nSamples * 2; i += 2) {
            // The high byte is shifted with its sign and the low byte masked: bytes 34 12 give
            // 0x1234 = 4660, and FF FF give -1.
            short s = (short) ((short) (data_byte[i + 1] << 8) | (short) (data_byte[i] & 0xff));
            x[x_id] = s;
            x_id++;
        }
        for (i = 0; i < nSamples; i++) {
            CircdoubleBuffer[BPointer] = x[i];
            BPointer = (BPointer + 1) % CFBSize;
        }
        return true;
    }

    //***********************************************************
    //***************start VTLN algo ********************
    //***********************************************************

    private float Find_VTL() {
        // Step search on the warp factor: starting at 1.000 with probes 0.2 either side, it moves
        // to a neighbour that beats both others, otherwise halves the step. Integer halving runs
        // 200, 100, 50, 25, 12, 6, 3, 1 and stops at 1. Each GET_VALUE is a full feature rebuild
        // plus DTW.
        x = 1000;
        STEP = 200;
        // Caps the search cost: when either pattern exceeds 305 frames, the longer becomes 305 and
        // the other scales in proportion. Example: ref 400 and test 350 give RefSize_vtl 305,
        // TestSize_vtl 350 * 305 / 400 = 266 and FrameCounter 266, so only the first 266 test
        // frames are rebuilt.
        int max_end_frame = 305;
        if (RefSize > max_end_frame | FrameCounter > max_end_frame) {
            if (RefSize > FrameCounter) {
                TestSize_vtl = FrameCounter * max_end_frame / RefSize;
                RefSize_vtl = max_end_frame;
                FrameCounter = TestSize_vtl;
            } else {
                RefSize_vtl = RefSize * max_end_frame / FrameCounter;
                TestSize_vtl = max_end_frame;
                FrameCounter = TestSize_vtl;
            }
        } else {
            TestSize_vtl = FrameCounter;
            RefSize_vtl = RefSize;
        }
        A = GET_VALUE(x / 1000.0f);
        B = GET_VALUE((x - STEP) / 1000.0f);
        C = GET_VALUE((x + STEP) / 1000.0f);
        // Example: A 70 at 1000, B 60, C 75 moves to 1200 with B 70, A 75 and a new C. When B
        // equals C and both beat A, neither strict test passes and the step halves. Negative error
        // codes from GET_VALUE count as low scores.
        while (STEP > 1) {
            if (B > A & B > C) {
                GO_B();
            } else if (C > A & C > B) {
                GO_C();
            } else if (STEP > 1) {
                GO_A();
            } else {
                break;
            }
        }
        return x / 1000.0f;
    }

    /**
     * Rebuilds the test pattern for one warp factor, adds deltas and mean subtraction, stores it
     * as TestPat and scores it with dtw_fast over the first 13 columns at the capped sizes.
     * end_of_mfcc plus the increment leave FrameCounter unchanged, so every probe uses the same
     * frame count. Returns -4 if dtw_fast throws.
     */
    private float GET_VALUE(float ES_VTLN) {
        end_of_mfcc(ES_VTLN);
        FrameCounter += 1;
        DT_DT2(NUM_CEP_COEFF - c0_drop + loge_keep, FrameCounter);
        CMS_Normalization(FrameCounter, NUM_CEP_COEFF - c0_drop + loge_keep);

        TestPat = new float[FrameCounter][39];
        System.arraycopy(BufferCoef, 0, TestPat, 0, FrameCounter);
        TestSize = FrameCounter;
        float res = -4;
        try {
            res = dtw_fast(true, 13);
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Moves the centre down one step: the old centre becomes the upper probe and the lower probe
     * the centre, so only the new lower probe is evaluated.
     */
    private void GO_B() {
        x -= STEP;
        C = A;
        A = B;
        B = GET_VALUE(x / 1000.0f);
    }


    /**
     * Mirror of GO_B: the centre moves up, and only the new upper probe is evaluated.
     */
    private void GO_C() {
        x += STEP;
        B = A;
        A = C;
        C = GET_VALUE(x / 1000.0f);
    }


    /**
     * Halves the step and re-evaluates both probes around the unchanged centre, which costs two
     * full evaluations.
     */
    private void GO_A() {
        STEP = STEP / 2;
        B = GET_VALUE((x - STEP) / 1000.0f);
        C = GET_VALUE((x + STEP) / 1000.0f);
    }

    //********************************************************************
    //****************start save voice file******************************
    //********************************************************************
    public long save_for_play(String in_name, String out_name, int st_pos) {

        // Copies audio from st_pos onward to out_name in 320-byte blocks after a 46-byte header;
        // the block count is (bytes after st_pos) / 320 - 1, truncated. Example: 32,100 bytes give
        // 99 blocks, or 31,680 bytes. Returns the data length written into the header, or the
        // remaining byte count when out_name is empty, in which case nothing is written.
        FileInputStream in_file = null;
        FileOutputStream out_file = null;
        int i;
        byte[] data_byte = new byte[320];
        byte[] header = new byte[46];
        int file_size = 0;

        try {
            in_file = new FileInputStream(in_name);
            file_size = (int) (in_file.getChannel().size()) - st_pos;
            in_file.skip(st_pos);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        int frm_cnt = (int) ((file_size / 320.0f) - 1.0f);

        if (out_name.length() > 0) {//for play
            // Bytes 4..7 take the total length, data plus 46, and bytes 42..45 the data length
            // alone, both little-endian; the other header bytes are fixed.
            file_size = frm_cnt * 320 + 46;
            header[0] = 0x52;
            header[1] = 0x49;
            header[2] = 0x46;
            header[3] = 0x46;
            header[4] = (byte) (file_size & 0xff);
            header[5] = (byte) ((file_size >> 8) & 0xff);
            header[6] = (byte) ((file_size >> 16) & 0xff);
            header[7] = (byte) ((file_size >> 24) & 0xff);
            header[8] = 0x57;
            header[9] = 0x41;
            header[10] = 0x56;
            header[11] = 0x45;
            header[12] = 0x66;
            header[13] = 0x6D;
            header[14] = 0x74;
            header[15] = 0x20;
            header[16] = 0x12;
            header[17] = 0x00;
            header[18] = 0x00;
            header[19] = 0x00;
            header[20] = 0x01;
            header[21] = 0x00;
            header[22] = 0x01;
            header[23] = 0x00;
            header[24] = (byte) 0x80;
            header[25] = 0x3E;
            header[26] = 0x00;
            header[27] = 0x00;
            header[28] = 0x00;
            header[29] = 0x7D;
            header[30] = 0x00;
            header[31] = 0x00;
            header[32] = 0x02;
            header[33] = 0x00;
            header[34] = 0x10;
            header[35] = 0x00;
            header[36] = 0x00;
            header[37] = 0x00;
            header[38] = 0x64;
            header[39] = 0x61;
            header[40] = 0x74;
            header[41] = 0x61;
            file_size -= 46;
            header[42] = (byte) (file_size & 0xff);
            header[43] = (byte) ((file_size >> 8) & 0xff);
            header[44] = (byte) ((file_size >> 16) & 0xff);
            header[45] = (byte) ((file_size >> 24) & 0xff);
            // play
            try {
                out_file = new FileOutputStream(out_name);
                out_file.write(header, 0, 46);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // A failed read or write stops the copy; the streams are still closed below.
            for (i = 0; i < frm_cnt; i++) {
                try {
                    in_file.read(data_byte);
                    out_file.write(data_byte);
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        try {
            if (in_file != null) {
                in_file.close();
            }
            if (out_file != null) {
                out_file.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return file_size;
    }

    public long save_no_s_no_l(String in_name, String out_name, String User_voic, int st_pos) {
        // Analyses 320-byte frames from st_pos, marks silent frames and the interior of runs of
        // similar frames, and writes the rest to out_name after a 46-byte header; a non-empty
        // User_voic also gets every frame unfiltered. TestPat_ahang and TestSize_ahang receive one
        // byte per non-silent frame. Returns -7 for files under 32,000 bytes, otherwise the data
        // length of the last header built: the kept bytes, or frm_cnt * 320 when User_voic is set.
        final long SAMPLE_1FRAME = 320;
        int file_size = 0;
        int file_pos = 0;
        FileInputStream in_file = null;
        FileOutputStream out_file = null;
        int i;
        byte[] data_byte = new byte[(int) SAMPLE_1FRAME];
        short[] data_short = new short[(int) (SAMPLE_1FRAME / 2)];

        int max_frm_cnt = 0;
        try {
            in_file = new FileInputStream(in_name);
            file_size = (int) (in_file.getChannel().size());
            // Array capacity: the whole-file frame count plus 50, since analysis starts at st_pos
            // >= 0 and stops two frames before the end.
            max_frm_cnt = (int) (file_size / (float) SAMPLE_1FRAME + 50);
            if (st_pos < 0) {
                st_pos = 0;
            }
            in_file.skip(st_pos);
            file_pos = st_pos;
            if (file_size < (SAMPLE_1FRAME) * 100) {
                in_file.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        class rc {
            int value;// max(x)-min(x)
            boolean is_silen, is_same;
            double av_point;// mean absolute difference of neighbouring samples
            double value_ave;// = value/av_point				
        }
        if (file_size < (SAMPLE_1FRAME) * 100) {
            return -7;
        }
        int frm_cnt = 0;
        rc[] lst_rc = new rc[max_frm_cnt];
        class rc_same {
            int st;
            int en;
        }

        rc_same[] lst_rc_same = new rc_same[max_frm_cnt];
        int id_max = 0;
        short buf_read, old_read = 0;
        int cnt_same = -1, last_ok = -30;

        try {
            // Stops while at least 640 bytes remain. Example: 32,000 bytes from position 0 yield
            // 98 frames, the last ending at 31,360.
            while ((int) in_file.getChannel().position() < file_size - SAMPLE_1FRAME * 2) {
                lst_rc[frm_cnt] = new rc();
                try {
                    in_file.read(data_byte);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                for (i = 0; i < SAMPLE_1FRAME; i += 2) {
                    data_short[i / 2] = (short) ((short) (data_byte[i + 1] << 8) | (short) (data_byte[i] & 0xff));
                }
                int min = 111111111, max = 0;
                double ave_sum = 0;
                for (i = 0; i < SAMPLE_1FRAME / 2; i++) {
                    // Maps each sample to 0..511: -32768 gives 0 and 32767 gives 511 after
                    // truncation, so value ranges over 0..511.
                    buf_read = (short) (data_short[i] / 128.0f + 256.0f);
                    if (min > buf_read) {
                        min = buf_read;
                    }
                    if (max < buf_read) {
                        max = buf_read;
                    }

                    // old_read carries the previous sample, so differences are summed from the
                    // pair (1, 2) onward.
                    if (i > 1) {
                        ave_sum += Math.abs(buf_read - old_read);
                    }
                    old_read = buf_read;
                }
                lst_rc[frm_cnt].value = Math.abs(max - min);
                lst_rc[frm_cnt].av_point = (ave_sum) / ((int) SAMPLE_1FRAME / 2 - 1);
                // A flat frame has no steps, so value_ave is set to 0 instead of dividing by zero.
                if (lst_rc[frm_cnt].av_point == 0) {
                    lst_rc[frm_cnt].value_ave = 0;
                } else {
                    lst_rc[frm_cnt].value_ave = ((float) lst_rc[frm_cnt].value) / ((float) lst_rc[frm_cnt].av_point);
                }
                lst_rc[frm_cnt].is_silen = false;
                lst_rc[frm_cnt].is_same = false;
                // id_max ends as the first frame with the largest range in the file.
                if (lst_rc[frm_cnt].value > lst_rc[id_max].value) {
                    id_max = frm_cnt;
                }
                frm_cnt++;
                file_pos += SAMPLE_1FRAME;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in_file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ////////////////////////////////////////////////////////////////////////////////
        // build amplitude pattern and mark silent frames //
        TestSize_ahang = 0;
        TestPat_ahang = new byte[frm_cnt];

        // Windows start every 30 frames but 5 frames early (clamped at 0) and span 31 frames, so
        // neighbours overlap: window 0 covers 0..30 and window 1 covers 25..55. Frames in the
        // overlap are examined by both windows, and each pass that finds one non-silent appends a
        // byte.
        for (i = 0; i <= frm_cnt / 30; i++) {
            int st_i = i * 30 - 5;
            if (st_i < 0) {
                st_i = 0;
            }
            if (st_i > frm_cnt - 1) {
                break;
            }
            int en_i = st_i + 30;
            if (en_i > frm_cnt - 1) {
                en_i = frm_cnt - 1;
            }
            int id_max_sub = st_i;
            for (int j = st_i; j <= en_i; j++) {
                if (lst_rc[j].value > lst_rc[id_max_sub].value) {
                    id_max_sub = j;
                }
            }
            // A window whose loudest frame is under a quarter of the file's loudest is judged
            // against the file's loudest instead, so quiet stretches don't set their own low bar.
            // Example: file peak 420 and window peak 100 < 105 give a silence threshold of 420 /
            // 21 = 20.
            if (lst_rc[id_max].value / 4 > lst_rc[id_max_sub].value) {
                id_max_sub = id_max;
            }
            for (int j = st_i; j <= en_i; j++) {
                // The silence threshold uses integer division; frames above it append value / 2
                // (0..255) until TestPat_ahang is full.
                if (lst_rc[j].value < lst_rc[id_max_sub].value / 21) {
                    lst_rc[j].is_silen = true;
                } else if (TestSize_ahang < TestPat_ahang.length) {
                    TestPat_ahang[TestSize_ahang] = (byte) (lst_rc[j].value / (float) 2);
                    TestSize_ahang++;
                }
            }
        } //end for

        // Trailing silence: from the end backwards, frames with a range of at most max(file peak /
        // 15, 22) are silent until the first louder one. Example: peak 420 gives 28.
        float min_del = lst_rc[id_max].value / 15;
        if (min_del < 22) {
            min_del = 22;
        }
        for (i = frm_cnt - 1; i >= 0; i--) {
            if (lst_rc[i].value > min_del) {
                break;
            }
            lst_rc[i].is_silen = true;
        }

        i = 0;

        /*small_samps*/
        while (i < frm_cnt - 4) {
            // Tolerances grow for quieter frames: each is multiplied by 1 + |value / peak - 1|,
            // then by 2 when value_ave < 3 or by 1.15 when it is under 15. Example: value 210,
            // peak 420 and value_ave 10 give compare_v = 0.12 x 1.5 x 1.15 = 0.207, so a
            // neighbour's range must differ by under 210 x 0.207 = 43.5.
            double compare_v = 0.12, compare_t = 0.225;
            double x_find_v, x_find_t;

            x_find_v = (Math.abs((((double) lst_rc[i].value) / ((double) lst_rc[id_max].value) - 1.0) * 1.0));
            x_find_t = Math.abs(((((double) lst_rc[i].value) / ((double) lst_rc[id_max].value) - 1.0) * 1.0));
            compare_v += compare_v * x_find_v;
            compare_t += compare_t * x_find_t;
            if (3.0 > lst_rc[i].value_ave)
            {
                compare_t = 2 * compare_t;
                compare_v = 2 * compare_v;
            } else if (15.0 > lst_rc[i].value_ave) {
                compare_t = 1.15 * compare_t;
                compare_v = 1.15 * compare_v;
            }
            // Frame i counts as similar when frame i + 1, i + 2 or i + 4 is within both
            // tolerances; the loop ends at frm_cnt - 5, so i + 4 stays in range.
            if (((Math.abs(lst_rc[i].value - lst_rc[i + 1].value) < lst_rc[i].value * compare_v) & (Math.abs(lst_rc[i].value_ave - lst_rc[i + 1].value_ave) < lst_rc[i].value_ave * compare_t)) |
                    ((Math.abs(lst_rc[i].value - lst_rc[i + 2].value) < lst_rc[i].value * compare_v) & (Math.abs(lst_rc[i].value_ave - lst_rc[i + 2].value_ave) < lst_rc[i].value_ave * compare_t)) |
                    ((Math.abs(lst_rc[i].value - lst_rc[i + 4].value) < lst_rc[i].value * compare_v) & (Math.abs(lst_rc[i].value_ave - lst_rc[i + 4].value_ave) < lst_rc[i].value_ave * compare_t))) {
                // A match right after the previous one extends the current run; after a gap a new
                // run starts, which is why last_ok begins far below 0.
                if (last_ok == i - 1) {
                    lst_rc_same[cnt_same].en = i;
                } else {
                    cnt_same += 1;
                    lst_rc_same[cnt_same] = new rc_same();
                    lst_rc_same[cnt_same].st = i;
                    lst_rc_same[cnt_same].en = i;
                }
                last_ok = i;
            }
            i++;
        }
        ////////////////////////////
        for (i = 0; i <= cnt_same; i++) {
            for (int j = lst_rc_same[i].st + 4; j <= lst_rc_same[i].en - 4; j++) {
                lst_rc[j].is_same = true;
            }
        }

        // Counts the bytes of the frames that carry neither mark.
        file_size = 0;
        for (i = 0; i < frm_cnt; i++) {
            if (lst_rc[i].is_silen | lst_rc[i].is_same) {
                continue;
            }
            file_size += SAMPLE_1FRAME;
        }
        byte[] header = new byte[46];

        file_size += 46;
        header[0] = 0x52;
        header[1] = 0x49;
        header[2] = 0x46;
        header[3] = 0x46;
        header[4] = (byte) (file_size & 0xff);
        header[5] = (byte) ((file_size >> 8) & 0xff);
        header[6] = (byte) ((file_size >> 16) & 0xff);
        header[7] = (byte) ((file_size >> 24) & 0xff);
        header[8] = 0x57;
        header[9] = 0x41;
        header[10] = 0x56;
        header[11] = 0x45;
        header[12] = 0x66;
        header[13] = 0x6D;
        header[14] = 0x74;
        header[15] = 0x20;
        header[16] = 0x12;
        header[17] = 0x00;
        header[18] = 0x00;
        header[19] = 0x00;
        header[20] = 0x01;
        header[21] = 0x00;
        header[22] = 0x01;
        header[23] = 0x00;
        header[24] = (byte) 0x80;
        header[25] = 0x3E;
        header[26] = 0x00;
        header[27] = 0x00;
        header[28] = 0x00;
        header[29] = 0x7D;
        header[30] = 0x00;
        header[31] = 0x00;
        header[32] = 0x02;
        header[33] = 0x00;
        header[34] = 0x10;
        header[35] = 0x00;
        header[36] = 0x00;
        header[37] = 0x00;
        header[38] = 0x64;
        header[39] = 0x61;
        header[40] = 0x74;
        header[41] = 0x61;
        file_size -= 46;
        header[42] = (byte) (file_size & 0xff);
        header[43] = (byte) ((file_size >> 8) & 0xff);
        header[44] = (byte) ((file_size >> 16) & 0xff);
        header[45] = (byte) ((file_size >> 24) & 0xff);
        for (int x = 0; x < 46; x++) {
            header[x] = 0;
        }

        try {
            out_file = new FileOutputStream(out_name);
            out_file.write(header, 0, 46);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            in_file = new FileInputStream(in_name);
            in_file.skip(st_pos);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Re-reads from st_pos in the same 320-byte steps, so index i here is the same frame as in
        // the analysis pass; marked frames are skipped rather than read.
        for (i = 0; i < frm_cnt; i++) {
            try {
                if (lst_rc[i].is_silen | lst_rc[i].is_same) {
                    in_file.skip(SAMPLE_1FRAME);
                } else {
                    in_file.read(data_byte);
                    out_file.write(data_byte);
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }

        try {
            in_file.close();
            out_file.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        /////////user_voic//////////
        if (User_voic.length() > 0) {//for play
            file_size = frm_cnt * 320 + 46;
            header[0] = 0x52;
            header[1] = 0x49;
            header[2] = 0x46;
            header[3] = 0x46;
            header[4] = (byte) (file_size & 0xff);
            header[5] = (byte) ((file_size >> 8) & 0xff);
            header[6] = (byte) ((file_size >> 16) & 0xff);
            header[7] = (byte) ((file_size >> 24) & 0xff);
            header[8] = 0x57;
            header[9] = 0x41;
            header[10] = 0x56;
            header[11] = 0x45;
            header[12] = 0x66;
            header[13] = 0x6D;
            header[14] = 0x74;
            header[15] = 0x20;
            header[16] = 0x12;
            header[17] = 0x00;
            header[18] = 0x00;
            header[19] = 0x00;
            header[20] = 0x01;
            header[21] = 0x00;
            header[22] = 0x01;
            header[23] = 0x00;
            header[24] = (byte) 0x80;
            header[25] = 0x3E;
            header[26] = 0x00;
            header[27] = 0x00;
            header[28] = 0x00;
            header[29] = 0x7D;
            header[30] = 0x00;
            header[31] = 0x00;
            header[32] = 0x02;
            header[33] = 0x00;
            header[34] = 0x10;
            header[35] = 0x00;
            header[36] = 0x00;
            header[37] = 0x00;
            header[38] = 0x64;
            header[39] = 0x61;
            header[40] = 0x74;
            header[41] = 0x61;
            file_size -= 46;
            header[42] = (byte) (file_size & 0xff);
            header[43] = (byte) ((file_size >> 8) & 0xff);
            header[44] = (byte) ((file_size >> 16) & 0xff);
            header[45] = (byte) ((file_size >> 24) & 0xff);
            // play
            try {
                out_file = new FileOutputStream(User_voic);
                out_file.write(header, 0, 46);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                in_file = new FileInputStream(in_name);
                in_file.skip(st_pos);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            for (i = 0; i < frm_cnt; i++) {
                try {
                    in_file.read(data_byte);
                    out_file.write(data_byte);
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        // Without User_voic these streams were already closed above; closing a closed stream has
        // no effect under the Closeable contract.
        try {
            in_file.close();
            out_file.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return file_size;
    }
    //***********************************************************
    //*************** start dtw_fast_ahang algo ********************
    //***********************************************************

    private float P_Dist_A(int i, int j) {
        // Each value becomes a percentage of its own pattern's peak, and the cost is 3 x
        // |difference| / 100, so a full-scale difference costs 3. Example: ref 50 of peak 200 is
        // 25% and test 90 of peak 120 is 75%, so the cost is 1.5. Band-edge cells return 1E30 as
        // in P_Dist_S, and a zero peak divides by zero.
        float ReturnVal = 1E30f;
        if ((int) ((i) * nesbat) - p_div_num == j | (int) ((i) * nesbat) + p_div_num == j) {

        } else {

            sum1 = (RefPat_ahang[i] & 0xff) * 100.0f / (RefPat_ahang[max_ref] & 0xff);
            sum2 = (TestPat_ahang[j] & 0xff) * 100.0f / (TestPat_ahang[max_test] & 0xff);
            ReturnVal = Math.abs(sum1 - sum2) * 3 / 100;
        }
        return ReturnVal;
    }

    /**
     * Same stepped, band-limited DTW as dtw_fast, applied to the amplitude byte patterns with
     * P_Dist_A costs and returning 100 - 100 * (accumulated cost / path cells). Length checks use
     * a margin of 20: ref 100 with test 59 gives 118 < 120, so -2. No lst_heja is produced.
     */
    public float dtw_fast_ahang() {

        float VERY_BIG = 1E30f;
        int band_size = 0;
        int i, j;
        int P_TestSize = TestSize_ahang;
        int P_RefSize = RefSize_ahang;

        if (P_TestSize * 2 < P_RefSize + 20) {
            return -2;
        } else if (P_RefSize * 2 < P_TestSize + 20) {
            return -3;
        }
        // The peak search starts again from index 0 of each pattern.
        max_ref = 0;
        max_test = 0;
        for (i = 0; i < P_RefSize; i++) {
            if ((RefPat_ahang[i] & 0xff) > (RefPat_ahang[max_ref] & 0xff)) {
                max_ref = i;
            }
        }
        for (i = 0; i < P_TestSize; i++) {
            if ((TestPat_ahang[i] & 0xff) > (TestPat_ahang[max_test] & 0xff)) {
                max_test = i;
            }
        }
        byte[][] move = new byte[P_RefSize][P_TestSize];
        short[][] warp = new short[P_RefSize * 2][2];
        // The half-width is a twentieth of the longer pattern: sizes 300 and 260 give 15.
        int x_div = 20;
        if (P_RefSize > P_TestSize) {
            p_div_num = P_RefSize / x_div;
        } else {
            p_div_num = P_TestSize / x_div;
        }
        nesbat = ((float) P_TestSize) / ((float) P_RefSize);

        tid_dtw[] id_dtw = new tid_dtw[P_RefSize];
        for (i = 0; i < P_RefSize; i++) {
            int st_j = (int) ((i) * nesbat);
            st_j -= p_div_num;
            if (st_j < 1) {
                st_j = 0;
            }
            int en_j = (int) ((i) * nesbat);
            en_j += p_div_num;
            if (en_j > P_TestSize - 1) {
                en_j = P_TestSize - 1;
            }
            id_dtw[i] = new tid_dtw();
            id_dtw[i].st = (short) st_j;
            id_dtw[i].en = (short) en_j;
            id_dtw[i].st_pos = band_size;
            band_size += (en_j - st_j + 1);
        }
        float[] P_GlobDist = new float[band_size];
        float[] P_Dist = null;
        // Large grids compute costs on demand with P_Dist_A; only the upper band edge is preset
        // here.
        if ((P_TestSize) * (P_RefSize) > 2000000) {
            for (i = 0; i < P_RefSize; i++) {
                int st_j = (int) ((i) * nesbat);
                st_j += p_div_num;
                if (st_j <= P_TestSize - 1) {
                    for (j = st_j; j <= st_j + 2; j++) {
                        if (j > P_TestSize - 1) {
                            break;
                        } else {
                            P_GlobDist[id_dtw[i].st_pos + (j - id_dtw[i].st)] = VERY_BIG;
                        }
                    }
                }
            }

            P_GlobDist[id_dtw[0].st_pos + (0 - id_dtw[0].st)] = P_Dist_A(0, 0);
            for (i = 1; i < P_RefSize; i++) {
                P_GlobDist[id_dtw[i].st_pos + (0 - id_dtw[i].st)] = VERY_BIG;
            }
            P_GlobDist[id_dtw[0].st_pos + (1 - id_dtw[0].st)] = VERY_BIG;
            P_GlobDist[id_dtw[1].st_pos + (1 - id_dtw[1].st)] = P_GlobDist[id_dtw[0].st_pos + (0 - id_dtw[0].st)] + P_Dist_A(1, 1);
            move[1][1] = 2;

            for (i = 2; i < P_RefSize; i++) {
                P_GlobDist[id_dtw[i].st_pos + (1 - id_dtw[i].st)] = VERY_BIG;
            }
            int st_iii = 2;
            for (j = st_iii; j < P_RefSize; j++) {
                int st_ii;
                if (id_dtw[j].st < 2) {
                    st_ii = 2;
                } else {
                    st_ii = id_dtw[j].st;
                }
                for (i = st_ii; i <= id_dtw[j].en; i++) {
                    P_GlobDist[id_dtw[0].st_pos + (i - id_dtw[0].st)] = VERY_BIG;
                    P_GlobDist[id_dtw[1].st_pos + (i - id_dtw[1].st)] = P_GlobDist[id_dtw[0].st_pos + (i - 1 - id_dtw[0].st)] + P_Dist_A(1, i);
                    float top;
                    top = P_GlobDist[id_dtw[j - 1].st_pos + (i - 2 - id_dtw[j - 1].st)] + P_Dist_A(j, i - 1) + P_Dist_A(j, i);
                    float mid;
                    mid = P_GlobDist[id_dtw[j - 1].st_pos + (i - 1 - id_dtw[j - 1].st)] + P_Dist_A(j, i);
                    float bot;
                    bot = P_GlobDist[id_dtw[j - 2].st_pos + (i - 1 - id_dtw[j - 2].st)] + P_Dist_A(j - 1, i) + P_Dist_A(j, i);
                    float cheapest;
                    int step;

                    if (top < mid & top < bot) {
                        cheapest = top;
                        step = 1;
                    } else if (mid < bot) {
                        cheapest = mid;
                        step = 2;
                    } else {
                        cheapest = bot;
                        step = 3;
                    }

                    if (mid == bot & top == mid) {
                        step = 2;
                    }

                    P_GlobDist[id_dtw[j].st_pos + (i - id_dtw[j].st)] = cheapest;
                    move[j][i] = (byte) step;
                }
            }
        } else {
            P_Dist = new float[band_size];
            for (i = 0; i < P_RefSize; i++) {
                // The reference percentage depends only on row i, so it is computed once per row;
                // unlike dtw_fast, these costs aren't capped.
                sum1 = (RefPat_ahang[i] & 0xff) * 100.0f / (RefPat_ahang[max_ref] & 0xff);
                for (j = id_dtw[i].st; j <= id_dtw[i].en; j++) {
                    sum2 = (TestPat_ahang[j] & 0xff) * 100.0f / (TestPat_ahang[max_test] & 0xff);
                    P_Dist[id_dtw[i].st_pos + (j - id_dtw[i].st)] = Math.abs(sum1 - sum2) * 3 / 100;
                }
            }
            for (i = 0; i < P_RefSize; i++) {
                int st_j = (int) ((i) * nesbat);
                st_j -= p_div_num;
                if (st_j >= 0) {
                    P_Dist[id_dtw[i].st_pos + (st_j - id_dtw[i].st)] = VERY_BIG;
                }
            }
            for (i = 0; i < P_RefSize; i++) {
                int st_j = (int) ((i) * nesbat);
                st_j += p_div_num;
                if (st_j <= P_TestSize - 1) {
                    P_Dist[id_dtw[i].st_pos + (st_j - id_dtw[i].st)] = VERY_BIG;
                    for (j = st_j; j <= st_j + 2; j++) {
                        if (j > P_TestSize - 1) {
                            break;
                        } else {
                            P_GlobDist[id_dtw[i].st_pos + (j - id_dtw[i].st)] = VERY_BIG;
                        }
                    }
                }
            }

            P_GlobDist[id_dtw[0].st_pos + (0 - id_dtw[0].st)] = P_Dist[id_dtw[0].st_pos + (0 - id_dtw[0].st)];
            for (i = 1; i < P_RefSize; i++) {
                P_GlobDist[id_dtw[i].st_pos + (0 - id_dtw[i].st)] = VERY_BIG;
            }
            P_GlobDist[id_dtw[0].st_pos + (1 - id_dtw[0].st)] = VERY_BIG;
            P_GlobDist[id_dtw[1].st_pos + (1 - id_dtw[1].st)] = P_GlobDist[id_dtw[0].st_pos + (0 - id_dtw[0].st)] + P_Dist[id_dtw[1].st_pos + (1 - id_dtw[1].st)];
            move[1][1] = 2;

            for (i = 2; i < P_RefSize; i++) {
                P_GlobDist[id_dtw[i].st_pos + (1 - id_dtw[i].st)] = VERY_BIG;
            }
            int st_iii = 2;
            for (j = st_iii; j < P_RefSize; j++) {
                int st_ii;
                if (id_dtw[j].st < 2) {
                    st_ii = 2;
                } else {
                    st_ii = id_dtw[j].st;
                }
                for (i = st_ii; i <= id_dtw[j].en; i++) {
                    P_GlobDist[id_dtw[0].st_pos + (i - id_dtw[0].st)] = VERY_BIG;
                    P_GlobDist[id_dtw[1].st_pos + (i - id_dtw[1].st)] = P_GlobDist[id_dtw[0].st_pos + (i - 1 - id_dtw[0].st)] + P_Dist[id_dtw[1].st_pos + (i - id_dtw[1].st)];
                    float top;
                    top = P_GlobDist[id_dtw[j - 1].st_pos + (i - 2 - id_dtw[j - 1].st)] + P_Dist[id_dtw[j].st_pos + (i - 1 - id_dtw[j].st)] + P_Dist[id_dtw[j].st_pos + (i - id_dtw[j].st)];
                    float mid;
                    mid = P_GlobDist[id_dtw[j - 1].st_pos + (i - 1 - id_dtw[j - 1].st)] + P_Dist[id_dtw[j].st_pos + (i - id_dtw[j].st)];
                    float bot;
                    bot = P_GlobDist[id_dtw[j - 2].st_pos + (i - 1 - id_dtw[j - 2].st)] + P_Dist[id_dtw[j - 1].st_pos + (i - id_dtw[j - 1].st)] + P_Dist[id_dtw[j].st_pos + (i - id_dtw[j].st)];
                    float cheapest;
                    int step;

                    if (top < mid & top < bot) {
                        cheapest = top;
                        step = 1;
                    } else if (mid < bot) {
                        cheapest = mid;
                        step = 2;
                    } else {
                        cheapest = bot;
                        step = 3;
                    }

                    if (mid == bot & top == mid) {
                        step = 2;
                    }

                    P_GlobDist[id_dtw[j].st_pos + (i - id_dtw[j].st)] = cheapest;
                    move[j][i] = (byte) step;
                }
            }
        }

        int X = P_TestSize - 1;
        int Y = P_RefSize - 1;
        int N = 0;

        warp[N][0] = (short) X;
        warp[N][1] = (short) Y;
        while (Y > 0 & X > 0) {
            N++;
            if (N > P_TestSize * 2) {
                N = P_TestSize - 2;
                break;
            }
            if (move[Y][X] == 1) //MOVE IS NEW
            {
                warp[N][0] = (short) (X - 1);
                warp[N][1] = (short) Y;
                N++;
                X -= 2;
                Y--;
            } else if (move[Y][X] == 2) {
                X--;
                Y--;
            } else if (move[Y][X] == 3) { // MOVE IS NEW
                warp[N][0] = (short) X;
                warp[N][1] = (short) (Y - 1);
                N++;
                X--;
                Y -= 2;
            } else {
                N = P_TestSize - 2;
                break;
            }
            warp[N][0] = (short) X;
            warp[N][1] = (short) Y;
        }

        // Score as in dtw_fast; with local costs up to 3, a poor match easily drives it below 0.
        float ReturnVal = P_GlobDist[id_dtw[P_RefSize - 1].st_pos + (P_TestSize - 1 - id_dtw[P_RefSize - 1].st)];
        ReturnVal = (float) (100 - 100 * (ReturnVal / (N + 1.0)));
        return ReturnVal;
    }

    //***********************************************************
    // start Search
    //***********************************************************

    class result_search {
        /**
         * id is the value the caller passed to do_Search, and score is the DTW score truncated to
         * int.
         */
        int id;
        int score;
    }

    /**
     * Filled by do_Search and left sorted by descending score.
     */
    public result_search[] R_S;


    /**
     * Hoare-style quicksort of R_S by descending score, with the middle element as pivot and
     * recursion on both parts. Example: 80, -2, 65 sorts to 80, 65, -2. Order among equal scores
     * isn't kept.
     */
    private void QuickSort(int iLo, int iHi) {
        int Lo, Hi;
        Lo = iLo;
        Hi = iHi;
        result_search T;
        result_search Mid = R_S[(Lo + Hi) / 2];
        do {
            while (R_S[Lo].score > Mid.score) {
                Lo++;
            }
            while (R_S[Hi].score < Mid.score) {
                Hi--;
            }
            if (Lo <= Hi) {
                T = R_S[Lo];
                R_S[Lo] = R_S[Hi];
                R_S[Hi] = T;
                Lo++;
                Hi--;
            }
        } while (Lo < Hi);
        if (Hi > iLo) {
            QuickSort(iLo, Hi);
        }
        if (Lo < iHi) {
            QuickSort(Lo, iHi);
        }
    }

    /**
     * Scores each listed record against the current RefPat: id n loads index entry n - 1 as the
     * test through load_from_file, so ids are 1-based, and id 0 reads the file without an index. A
     * reference must be stored first. Error codes (-2, -3, -4) are kept as scores and so sort to
     * the end. An empty id_lst reaches QuickSort(0, -1), whose pivot R_S[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public void do_Search(String file_name, int[] id_lst) {
        R_S = new result_search[id_lst.length];
        int i;
        for (i = 0; i < id_lst.length; i++) {
            R_S[i] = new result_search();
        }
        for (i = 0; i < id_lst.length; i++) {
            R_S[i].id = id_lst[i];
            R_S[i].score = (int) load_from_file(file_name, 2, id_lst[i] - 1);
            Log.d("score_x_1", String.valueOf(R_S[i].id) + "/" + String.valueOf(R_S[i].score));
        }
        QuickSort(0, R_S.length - 1);
    }

    /**************************************************************************************************************************/
    // mfcc_2
    public double do_mfcc_2(String InFilename) {

        // Reference-only variant of do_mfcc_dtw: it skips 44 bytes before the samples, places the
        // filterbank with a fixed 16000 instead of FrameShift * 100, runs no warp search and no
        // deltas (columns 13..38 stay zero), and always stores the result as RefPat. Returns -9 on
        // the same short-file test, otherwise -1.
        if (div_num_frm > 0) {
            FrameLength = div_num_frm * 400;
            FrameShift = div_num_frm * 160;
            FFTLength = div_num_frm * 512;
            MAXWINDOWSIZE = FFTLength;
        } else {
            div_num_frm = Math.abs(div_num_frm);
            FrameLength = 400 / div_num_frm;
            FrameShift = 160 / div_num_frm;
            FFTLength = 512 / div_num_frm;
        }

        int i, j = 0;

        doubleBuffer = new double[MAXWINDOWSIZE + 1];
        doubleWindow = new float[MAXWINDOWSIZE / 2];

        try {
            st_wav_file = new FileInputStream(InFilename);
            // skip the wav header
            st_wav_file.skip(44);
            // max_frm_count still counts the skipped bytes, while sample reads start after them
            // because ReadWave compares against the channel position.
            max_frm_count = (int) (st_wav_file.getChannel().size() / (FrameShift * 2) + 5);

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (max_frm_count < 8) {
            return -9;
        }

        if (Noc0) {
            c0_drop = 1;
        } else {
            c0_drop = 0;
        }
        if (NologE) {
            loge_keep = 0;
        } else {
            loge_keep = 1;
        }
        VecLen = 39;
        CFBSize = FrameLength + 2;
        CircdoubleBuffer = new float[CFBSize];
        pDCTMatrix = new float[(NUM_CEP_COEFF - 1) * NUM_CHANNELS];

        /* reset pre-emphasis */
        CircdoubleBuffer[0] = CircdoubleBuffer[1] = 0.0f;
        CFBPointer = 0;

        /* Create pre-calculated hamming window, for speed-up*/
        for (i = 0; i < (FrameLength / 2); i++) {
            doubleWindow[i] = 0.54f - 0.46f * (float) Math.cos(PIx2 * i / (FrameLength - 1.0f));
        }
        /* DCT Matrix (no energy term, using (1-1) ON dct_coefs)
         pre-calculated discrete cosine weights for mel-scale
         */
        for (i = 1; i < NUM_CEP_COEFF; i++) {
            for (j = 0; j < NUM_CHANNELS; j++) {
                pDCTMatrix[(i - 1) * NUM_CHANNELS + j] = (float) Math.cos(M_PI * i / NUM_CHANNELS * ((float) j + 0.5f));
            }
        }

        ReadWave(CFBPointer + 2, FrameLength - FrameShift);
        DCOffsetFilter(FrameLength - FrameShift);
        MY_LogEnergy = new float[max_frm_count];
        MY_doubleBuffer = new double[max_frm_count][MAXWINDOWSIZE + 1];
        BufferCoef = new float[max_frm_count][VecLen];
        FrameCounter = 0;
        while (ReadWave((CFBPointer + 2) % CFBSize, FrameShift)) {
            DCOffsetFilter(FrameShift);
            /* calc Energy logE of logarithmic frame energy, after offset */
            LogEnergy = 0.0f;
            for (i = 0; i < FrameLength; i++) {
                LogEnergy += (CircdoubleBuffer[(CFBPointer + i + 3) % CFBSize] * CircdoubleBuffer[(CFBPointer + i + 3) % CFBSize]);
            }
            /* check with floor */
            if (LogEnergy < EnergyFloor_logE) {
                LogEnergy = ENERGYFLOOR_logE;
            } else {
                LogEnergy = (float) Math.log((double) LogEnergy);
            }
            MY_LogEnergy[FrameCounter] = LogEnergy;
            /* do preemphasis filtering*/
            for (i = 0; i < FrameLength; i++) { /* work from newest to oldest sample! */
                doubleBuffer[i] = (CircdoubleBuffer[(CFBPointer + i + 3) % CFBSize] - PRE_EMPHASIS * CircdoubleBuffer[(CFBPointer + i + 2) % CFBSize]);
            }
            Window();
            /* fill remaining frame with zeros */
            for (i = FrameLength; i < FFTLength; i++)
                doubleBuffer[i] = 0.0f;

            TmpInt = ((int) (Math.log10((double) FFTLength) / Math.log10(2.0)));
            rfft();

            doubleBuffer[0] = Math.abs(doubleBuffer[0]);
            for (i = 1; i < FFTLength / 2; i++)
                doubleBuffer[i] = Math.sqrt(doubleBuffer[i] * doubleBuffer[i] + doubleBuffer[FFTLength - i] * doubleBuffer[FFTLength - i]);
            doubleBuffer[FFTLength / 2] = Math.abs(doubleBuffer[FFTLength / 2]);

            System.arraycopy(doubleBuffer, 0, MY_doubleBuffer[FrameCounter], 0, doubleBuffer.length);
            FrameCounter++;
        }// end of save data
        try {
            st_wav_file.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Calculates the first window vectors for the Mel filterbank (triangles overlayed on fft buffer)
        double start_mel;
        double fs_per_2_mel;

        start_mel = 2595.0 * Math.log10(1 + StartingFrequency / 700.0);
        // The upper edge is fixed at 8000, which matches do_mfcc_dtw only when FrameShift is 160.
        fs_per_2_mel = 2595.0 * Math.log10(1 + (16000 / 2.0) / 700.0);

        for (i = 0; i < NUM_CHANNELS; i++) {
            double freq;
            FirstWindow[i] = new FFT_Window();
            freq = 700.0 * (Math.pow(10.0, (start_mel + i / (NUM_CHANNELS + 1.0) * (fs_per_2_mel - start_mel)) / 2595.0) - 1.0);
            // Bins use the fixed divisor 16000: at FFTLength 512, filter 0 starts at 512 * 64 /
            // 16000 + 0.5, bin 2.
            TmpInt = (int) (FFTLength * freq / (16000) + 0.5);

            FirstWindow[i].StartingPoint = TmpInt;
            freq = 700.0 * (Math.pow(10.0, (start_mel + (i + 2.0) / (NUM_CHANNELS + 1.0) * (fs_per_2_mel - start_mel)) / 2595.0) - 1.0);
            FirstWindow[i].Length = (int) ((FFTLength * freq / (16000) + 0.5) - TmpInt + 1.0);
            FirstWindow[i].Data = new float[FirstWindow[i].Length];
        }

        /* Mel-filter windows are overlayed and melscaled*/
        TmpInt = 0;
        for (j = 0; j < NUM_CHANNELS; j++) {
            int low_part_length;
            if (j == NUM_CHANNELS - 1) {
                low_part_length = TmpInt - FirstWindow[j].StartingPoint + 1;
            } else {
                low_part_length = FirstWindow[j + 1].StartingPoint - FirstWindow[j].StartingPoint + 1;
            }
            int hgh_part_length = FirstWindow[j].Length - low_part_length + 1;

            for (i = 0; i < low_part_length; i++) {
                FirstWindow[j].Data[i] = (i + 1) / (float) low_part_length;
            }

            for (i = 1; i < hgh_part_length; i++) {
                FirstWindow[j].Data[low_part_length + i - 1] = (hgh_part_length - i) / (float) hgh_part_length;
            }
            TmpInt = FirstWindow[j].StartingPoint + FirstWindow[j].Length - 1;
        }

        es_vtl = 1;
        end_of_mfcc(es_vtl);
        FrameCounter += 1;

        CMS_Normalization(FrameCounter, NUM_CEP_COEFF - c0_drop + loge_keep);

        RefPat = new float[FrameCounter][39];
        System.arraycopy(BufferCoef, 0, RefPat, 0, FrameCounter);
        RefSize = FrameCounter;
        return -1;

    }// end do_mfcc_2
    //============================================================

    /**************************************************************************************************************************/
    // load_from_file_2
    public int load_from_file_2(String file_name, int r_t_mod, int id, int min_frm, int max_frm, boolean dt_ok) {
        // file structure
        //[st_pos1],[max_frm1]
        //....
        //[st_posLast],[max_frmLast, 
        // [pos1],[pos2],[pos3]		   
        //...........................
        // [last_pos]
        //...........................
        // [last_frame]
        // [1-pos], [2-pos],[3-pos]

        byte[] buffer_byte = new byte[52];
        // Returns 1 after storing the pattern (as RefPat for r_t_mod 1, TestPat otherwise, without
        // scoring) and 0 when the file can't be read.
        try {
            FileInputStream in = new FileInputStream(file_name);
            if (id > -1) {
                in.skip(id * 8);

                byte[] buffer_byte_idx = new byte[8];
                in.read(buffer_byte_idx);
                st_read_file = (buffer_byte_idx[0] & 0xff) + ((buffer_byte_idx[1] & 0xff) << 8) + ((buffer_byte_idx[2] & 0xff) << 16) + ((buffer_byte_idx[3]) << 24);
                size_read_file = (buffer_byte_idx[4] & 0xff) + ((buffer_byte_idx[5] & 0xff) << 8) + ((buffer_byte_idx[6] & 0xff) << 16) + ((buffer_byte_idx[7]) << 24);
                int p = st_read_file - id * 8 - 8;
                in.skip(p);
                FrameCounter = size_read_file;
            } else {
                FrameCounter = (int) (in.getChannel().size() / 52);
            }
            // The frame count must lie within min_frm..max_frm inclusive, otherwise 0 is returned
            // and nothing is stored, as when the file can't be read.
            if (FrameCounter < min_frm | FrameCounter > max_frm) {
                in.close();
                return 0;
            }

            // Rows are 39 wide, with only the 13 stored columns filled.
            max_frm_count = FrameCounter + 5;
            BufferCoef = new float[max_frm_count][39];
            for (int i = 0; i < FrameCounter; i++) {
                in.read(buffer_byte);
                for (int j = 0; j < 13; j++) {
                    int tmp_int =
                            (buffer_byte[j * 4 + 0] & 0xff) +
                                    ((buffer_byte[j * 4 + 1] & 0xff) << 8) +
                                    ((buffer_byte[j * 4 + 2] & 0xff) << 16) +
                                    ((buffer_byte[j * 4 + 3]) << 24);

                    BufferCoef[i][j] = Float.intBitsToFloat(tmp_int);
                }
            }
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return 0;
        }

        if (r_t_mod == 1) {
            RefPat = new float[FrameCounter][39];
            System.arraycopy(BufferCoef, 0, RefPat, 0, FrameCounter);
            RefSize = FrameCounter;
            return 1;
        } else {
            TestPat = new float[FrameCounter][39];
            System.arraycopy(BufferCoef, 0, TestPat, 0, FrameCounter);
            TestSize = FrameCounter;
            return 1;
        }
    }

    /**
     * Full-matrix DTW with the same three steps, returning the average cost per path cell, where
     * lower means closer, unlike the 100-based scores of dtw_fast. The band half-width is the
     * longer size / div_num, at least 10; a div_num of 0 throws ArithmeticException. Four RefSize
     * x TestSize matrices are allocated, so memory grows with the product of the sizes.
     */
    public float DTW_fast_new_2(int div_num, int vec) {
        float VERY_BIG = 1E30f;
        short[][] warp = new short[RefSize * 2][2];
        float[][] Dist = new float[RefSize][TestSize];
        float[][] GlobDist = new float[RefSize][TestSize];
        byte[][] move = new byte[RefSize][TestSize];
        int i, j, k;
        int my_div_num = 1;
        int band;
        if (RefSize > TestSize) {
            band = RefSize / div_num;
        } else {
            band = TestSize / div_num;
        }
        if (my_div_num > 1) {
            band = my_div_num;
        }
        ///////////////////////////////////////////////////////////////////////////////////
        int VecDim = vec;
        if (band < 10) {
            band = 10;
        }
        float nesbat = ((float) TestSize) / ((float) RefSize);
        float prod, sum1, sum2;
        // Cells outside the band keep a VERY_BIG distance, which is how the band constrains paths
        // here.
        for (i = 0; i < RefSize; i++)  //intialize distance map
        {
            for (j = 0; j < TestSize; j++) {
                Dist[i][j] = VERY_BIG;
            }
        }
        for (i = 0; i < RefSize; i++)  // cosine distance inside the band
        {
            // The band centre uses Math.round, unlike the truncation in dtw_fast, and the end
            // column is exclusive.
            int st_j = Math.round((i) * nesbat);
            st_j -= band;
            if (st_j <1) {
                st_j = 0;
            }
            int en_j = Math.round((i) * nesbat);
            en_j += band;
            if (en_j >TestSize) {
                en_j = TestSize;
            }
            for (j = st_j; j <en_j; j++) {
                prod = 0; sum1 = 0; sum2 = 0;

                for (k = 0; k <VecDim; k++) {
                    prod += (RefPat[i][k] * TestPat[j][k]);
                    sum1 += (RefPat[i][k] * RefPat[i][k]);
                    sum2 += (TestPat[j][k] * TestPat[j][k]);
                }
                Dist[i][j] = (float) (1 - prod / (Math.sqrt(sum1) * Math.sqrt(sum2)));
            }
        }

        //init
        GlobDist[0][0] = Dist[0][0];
        for (j = 1; j < RefSize; j++) {
            GlobDist[j][0] = VERY_BIG;
        }
        GlobDist[0][1] = VERY_BIG;
        GlobDist[1][1] = GlobDist[0][0] + Dist[1][1];
        move[1][1] = 2;

        for (j = 2; j < RefSize; j++) {
            GlobDist[j][1] = VERY_BIG;
        }

        //Start Calc  
        j = 2;
        for (int ii = j; ii < RefSize; ii++) {
            int st_j = Math.round((j) * nesbat);
            st_j -= band;
            int en_j = Math.round((j) * nesbat);
            en_j += band;
            if (en_j > TestSize - 1) {
                en_j = TestSize - 1;
            }
            st_j = 2; en_j = TestSize - 1;
            // The recurrence runs over every test column from 2 to TestSize - 1 in each row; only
            // the distances set above confine the path to the band.
            for (i = st_j; i <= en_j; i++) {
                GlobDist[0][i] = VERY_BIG;
                GlobDist[1][i] = GlobDist[0][i - 1] + Dist[1][i];
                float top; /*compute minimum over legal predecessors */
                top = GlobDist[ii - 1][i - 2] + Dist[ii][i - 1] + Dist[ii][i];
                float mid;
                mid = GlobDist[ii - 1][i - 1] + Dist[ii][i];
                float bot;
                bot = GlobDist[ii - 2][i - 1] + Dist[ii - 1][i] + Dist[ii][i];
                float cheapest;
                int step;
                if (top < mid & top < bot) {
                    cheapest = top;
                    step = 1;
                } else if (mid < bot) {
                    cheapest = mid;
                    step = 2;
                } else {
                    cheapest = bot;
                    step = 3;
                }
                // on a three-way tie prefer the diagonal step
                if (top == mid & mid == bot) {
                    step = 2;
                }

                GlobDist[ii][i] = cheapest;     /*record best predecessor*/
                move[ii][i] = (byte) step;
            }
            j++;
        }
        ///////////////////////////////////////////////////////////////////
        // start warp //
        int X = TestSize - 1;
        int Y = RefSize - 1;
        int N = 0;

        warp[N][0] = (short) X;
        warp[N][1] = (short) Y;

        while ((Y > 0) & (X > 0)) {
            N++;
            if (N > TestSize * 2) {
                N = TestSize - 2;
                break;
            }
            if (move[Y][X] == 1) //MOVE IS NEW
            {
                warp[N][0] = (short) (X - 1);
                warp[N][1] = (short) Y;
                N++;
                X -= 2;
                Y--;
            } else if (move[Y][X] == 2) {
                X--;
                Y--;
            } else if (move[Y][X] == 3) {//MOVE IS NEW
                warp[N][0] = (short) X;
                warp[N][1] = (short) (Y - 1);
                N++;
                X--;
                Y -= 2;
            } else {
                N = TestSize - 2;
                break;
            }
            warp[N][0] = (short) X;
            warp[N][1] = (short) Y;
        }

        // The average is returned only when the total cost exceeds 1 and the average is positive,
        // otherwise 1. Example: cost 30 with N 99 gives 0.3, while cost 0.8 gives 1.
        float ReturnVal = GlobDist[RefSize - 1][TestSize - 1];
        float ret = 1;
        if (ReturnVal > 1) {
            if ((ReturnVal / (N + 1)) > 0) {
                ret = (ReturnVal / (N + 1));
            }
        }

        return ret;
    }

    /**
     * Band of one reference row: inclusive test columns st..en, and st_pos, the offset of column
     * st in the packed cost arrays; the short fields hold column indices up to 32767.
     */
    class tid_dtw {
        int st_pos;
        short st;
        short en;
    }


    /**
     * One triangular mel filter: the first FFT bin it covers, its width in bins and the weight for
     * each bin.
     */
    class FFT_Window {
        int StartingPoint;
        int Length;
        float[] Data = null;
    }
}
