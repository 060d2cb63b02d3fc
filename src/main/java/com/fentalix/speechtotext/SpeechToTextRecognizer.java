package com.fentalix.speechtotext;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import java.util.ArrayList;

/** Asks the device's speech recogniser for text and returns the control's text with it appended, under "data". */
public class SpeechToTextRecognizer extends Activity {
    static final int SPEECH = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            startActivityForResult(intent, SPEECH);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Speech recognition is not available", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> heard = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (requestCode == SPEECH && resultCode == RESULT_OK && heard != null && !heard.isEmpty()) {
            String before = getIntent().getStringExtra("controlValues");
            String text = before == null || before.trim().isEmpty() ? heard.get(0) : before.trim() + " " + heard.get(0);
            setResult(RESULT_OK, new Intent().putExtra("data", text));
        }
        finish();
    }
}
