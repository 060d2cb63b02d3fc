package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.fentalix.speechtotext.SpeechToTextRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Speech input: a MULTILINE TEXTBOX with speech (S) appends what the recogniser heard to its text. */
@RunWith(RobolectricTestRunner.class)
public class SpeechInputTest {
    @Test
    public void heardTextIsAppendedToTheRemarks() throws Exception {
        MainActivity form = PrintReceiptTest.openForm("Payment Receipt");
        type(form, 46, "Paid in cash");
        tap(form, 46);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SpeechToTextRecognizer.class.getName(), asked.intent.getComponent().getClassName());
        SpeechToTextRecognizer speech = Robolectric.buildActivity(SpeechToTextRecognizer.class, asked.intent).setup().get();
        ShadowActivity.IntentForResult recognise = shadowOf(speech).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognise.intent.getAction());
        shadowOf(speech).receiveResult(recognise.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("for May", "for may"))));
        shadowOf(form).receiveResult(asked.intent, shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
        assertEquals("Paid in cash for May", text(form, 46));
    }
}
