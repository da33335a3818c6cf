/*
 * Records voice notes from the microphone and plays them back from the app's external files folder
 * "RemindNote/VoiceNote". The recorder, player, path and pause state are static, so every
 * VoiceRecorder instance shares one recording and one playback session. Starting playback or
 * recording, and stopping a recording, first checks the record-audio permission and shows a toast
 * when it is missing. Pausing stops the player and remembers path and position; a later
 * startPlayback of the same file rebuilds the player and seeks back, while resetPlayback forgets
 * the pause.
 */
package app.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import com.teldemex.app.remindnote.R;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    AppHelper toaster;

    // MediaRecorder
    private static MediaRecorder recorder;
    /**
     * Created lazily by startPlayback and released by stopPlayback or resetPlayback.
     */
    private static MediaPlayer player;
    /**
     * Full path of the last file recorded or played, shared by both, so pausePlayback saves
     * whichever was set last.
     */
    private static String currentPath;

    private static boolean recording;
    /**
     * Cleared by the completion listener when a file plays to its end.
     */
    private static boolean playing;

    /**
     * Pause state consumed by startPlayback when the same path is played again.
     */
    private static boolean paused;
    private static int pausePosition;
    private static String pausedPath;

    private Activity activity;

    public VoiceRecorder(Activity activity) {
        this.activity = activity;
        this.toaster = new AppHelper(activity);
    }

    /**
     * Static so the anonymous completion listener can clear the shared flag.
     */
    static void setPlaying(boolean playing) {
        VoiceRecorder.playing = playing;
    }

    public boolean isPlaying(){
        return playing;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Releases without calling stop(), for use after a failed start or stop.
     */
    private static void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        recording = false;
    }



    /**
     * Uses stop() rather than pause(), so the player must be reset and prepared before playing
     * again, which startPlayback does.
     */
    public void pausePlayback() {
        if (player != null) {
            try {

                pausePosition = player.getCurrentPosition();
                pausedPath = currentPath;
                paused=true;
                player.stop();

            } catch (Exception e) {
            }

        }
    }

    /**
     * Leaves the pause state in place, so a later startPlayback of the paused path still resumes
     * at the saved position.
     */
    public void stopPlayback() {
        if (player != null) {
            try {

                player.stop();
                player.reset();
                player.release();
                player = null;
                playing = false;

            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns the shared playing flag; IOException from setDataSource or prepare propagates to the
     * caller.
     */
    public boolean startPlayback(
            String fileName) throws IOException {

        if (ContextCompat.checkSelfPermission(activity,
                AppConstants.recordAudioPermission[0])
                == PackageManager.PERMISSION_GRANTED) {

            if (player == null)
                player = new MediaPlayer();

            //only if the right Permission has been granted
            currentPath =
                    activity.getExternalFilesDir(
                            "RemindNote/VoiceNote") + File.separator;
            currentPath += fileName;
            // Set on every call because the player may have been reset or recreated.
            player.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            setPlaying(false);
                        }
                    });
            if (player != null) {
                if (paused && currentPath.equals(pausedPath)){
                    // The saved position is applied only when the file passed in is the one that
                    // was paused.
                    playing = false;
                    player.reset();
                    player.setDataSource(currentPath);
                    player.prepare();
                    // Example: pausing file X at 12,000 ms, then calling startPlayback(X) resumes
                    // at 12,000 ms; startPlayback(Y) starts Y at zero and keeps the pause saved
                    // for X.
                    player.seekTo(pausePosition);
                    player.start();
                    playing = true;
                    paused=false;
                }else{
                    // Cleared before reset so the flag is false if reset or prepare throws.
                    playing = false;
                    player.reset();
                    player.setDataSource(currentPath);
                    player.prepare();
                    player.start();
                    playing = true;

                }

            }
        } else {
            toaster.showTimedToast(activity,
                    activity.getResources().getString(
                            R.string.perm_req_storage_audio),5500);
        }
        return playing;
    }

    /**
     * An existing recorder is stopped and released first, so a second call ends the previous
     * recording and starts a new file.
     */
    public void startRecording(
            String fileName) {

        if (ContextCompat.checkSelfPermission(activity,
                AppConstants.recordAudioPermission[0])
                == PackageManager.PERMISSION_GRANTED) {

            try {
                if (recorder != null){
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                    recording = false;
                }
                if (!recording) {

                    recorder = new MediaRecorder();
                    currentPath =
                            activity.getExternalFilesDir(
                                    "RemindNote/VoiceNote") + File.separator;
                    currentPath += fileName;
                    // MediaRecorder requires this order: source, format, encoder, output file,
                    // then prepare and start. Audio is AMR narrowband in an MPEG-4 container.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(currentPath);

                    recorder.prepare();
                    recorder.start();
                    recording = true;
                }
            } catch (IllegalStateException e) {
                // Both failure paths release the partly built recorder and clear the recording
                // flag before the toast.
                releaseRecorder();
                toaster.showTimedToast(activity,
                        activity.getResources().getString(
                                R.string.recording_failed), 5500);
            } catch (IOException e) {
                releaseRecorder();
                toaster.showTimedToast(activity,
                        activity.getResources().getString(
                                R.string.recording_failed), 5500);
            }
        } else {
            toaster.showTimedToast(activity, activity.getResources()
                            .getString(R.string.perm_req_storage_audio),
                    5500);
        }
    }

    /**
     * Unlike stopPlayback this also clears the pause, so the next start begins at the beginning.
     */
    public void resetPlayback() {
        if (player != null) {
            try {

                player.stop();
                player.reset();
                player.release();
                player = null;
                playing = false;
                paused=false;

            } catch (Exception e) {
            }

        }
    }

    /**
     * Does nothing when no recorder exists; with the permission missing the recorder is left as it
     * is and only a toast is shown.
     */
    public void stopRecording() {
        if (recorder != null) {

            if (ContextCompat.checkSelfPermission(activity,
                    AppConstants.recordAudioPermission[0])
                    == PackageManager.PERMISSION_GRANTED) {

                if (recorder != null) {
                    try {
                        // stop() throws if no audio was captured. The exception is ignored, and
                        // the recorder is still released.
                        recorder.stop();
                        recorder.reset();
                        recorder.release();
                        recorder = null;
                    } catch (Exception e) {
                        releaseRecorder();
                    }
                }

                recording = false;
            } else {
                toaster.showTimedToast(activity,
                        activity.getResources().getString(
                                R.string.perm_req_storage_audio),5500);
            }
        }
    }

}
