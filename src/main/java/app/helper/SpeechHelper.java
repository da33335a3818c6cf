/*
 * Wraps an Android TextToSpeech engine so callers can hand it text before the engine has finished
 * starting. Text passed to speak before a successful onInit is stored in pending; onInit sets the
 * language and rate, marks the helper ready and replays that text in order, after which speak
 * hands text straight to the engine with QUEUE_ADD. flushSpeech empties both the local list and
 * the engine's queue.
 */
package app.helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechHelper implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private Context context;
    /**
     * Set only by a successful onInit; until then speak buffers text instead of calling the
     * engine.
     */
    private boolean ready = false;
    /**
     * Kept in arrival order; emptied after the replay in onInit or by flushSpeech.
     */
    private final List<String> pending = new ArrayList<>();

    /**
     * Result of setLanguage for the default locale, used to decide on the US English fallback.
     */
    int initStatus = TextToSpeech.SUCCESS;

    public SpeechHelper(Context ct){
        context = ct;
        if(tts == null){
            tts = new TextToSpeech(context, this);
        }
    }

    // gives the engine one short pause if it is not initialised yet
    private void waitForReady(){
        // There is no loop or re-check, so the flush goes ahead whether or not onInit has run; an
        // interrupt is ignored.
        if (!ready){
            try{
                Thread.sleep(50);
            }
            catch (InterruptedException e){

            }

        }
    }

    public void flushSpeech(){
        if(tts == null){
            tts = new TextToSpeech(context, this);
        }
        waitForReady();

        if(tts != null){
            try{
                // QUEUE_FLUSH drops anything already queued.
                pending.clear();
                tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
            }catch (Exception e){

            }
        }
    }


    public void speak(String text){
        if(tts == null){
            tts = new TextToSpeech(context, this);
        }
        if(tts != null){
            if(!ready){
                pending.add(text);
                return;
            }
            try{
                // Text given before onInit is held and spoken once the engine is ready.
                tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            }catch (Exception e){

            }
        }
    }


    @Override
    public void onInit(int status) {
        if(status == TextToSpeech.SUCCESS){
            if(tts == null){
                tts = new TextToSpeech(context, this);
            }
            Locale lang = Locale.getDefault();

            initStatus = tts.setLanguage(lang);
            // ready is set before the fallback language is tried, so buffered text is still spoken
            // when the default locale is unsupported.
            ready = true;
            // 0.9 is slightly slower than the normal rate of 1.0.
            tts.setSpeechRate(0.9f);
            if(initStatus == TextToSpeech.LANG_MISSING_DATA || initStatus == TextToSpeech.LANG_NOT_SUPPORTED){

                try{
                    tts.setLanguage(Locale.US);
                }catch (Exception e){

                }

            }
            // Replays buffered text in the order it arrived, behind anything already queued.
            for(String t : pending){
                tts.speak(t, TextToSpeech.QUEUE_ADD, null);
            }
            pending.clear();
        }
    }
}
