/*
 * Robolectric tests of the question detail screen, run against a live HTTP backend on localhost.
 * Each test starts a fresh backend, stores a session for one user, and registers a second user who
 * asks one long question. The test then reaches the detail screen the way a user would: it presses
 * the view button on the first feed row and replays the intent that the main screen started. The
 * tests check what the screen shows, that answers, likes and reports reach the backend and update
 * the screen, that empty input is refused, and that server errors end in a toast.
 */
package com.ralvolio.app.qingwen;

import static com.ralvolio.app.qingwen.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.ralvolio.app.qingwen.api.RetroServer;

import backend.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {
    static final String LONG = "Bagaimana cara menyiapkan proyek Android dengan Maven tanpa Gradle, dan apa saja yang perlu dipasang?";
    BackendStub stub;
    String me, sari;

    @Before
    public void setUp() throws Exception {
        // backend() stops the previous test's server and points RetroServer at a new one, so the
        // users, questions and likes below start from empty.
        stub = backend();
        me = signIn("budi");
        // The order matters because the backend numbers users, questions and answers from one
        // shared counter. budi gets id 1, sari gets 2 and the question gets 3, and the tests use
        // "3" as the question id.
        sari = register("sari", "rahasia");
        ask(sari, LONG);
    }

    /**
     * Only one question exists, so feed row 0 is sari's question. The detail screen is built from
     * the intent that MainActivity started, so it gets the same extras as in the app.
     */
    QuestionDetail openFromFeed() {
        MainActivity main = open(MainActivity.class, new Intent());
        click(row(main, 0, R.id.btnLihat));
        return open(QuestionDetail.class, next(main));
    }

    @Test
    public void readShowsTheWholeQuestionAndItsAnswers() throws Exception {
        // The answer is added through the API before the screen opens, so the screen's own answer
        // list loads it on start.
        RetroServer.getRequestService().addAnswerData("3", sari, "Jawaban pertama").execute();
        QuestionDetail detail = openFromFeed();
        assertEquals(LONG, detail.tvPertanyaan.getText().toString());
        assertEquals("Nama sari", detail.tvNmLengkap.getText().toString());
        assertEquals(stub.questions.get("3").get("tanggal"), detail.tvTanggal.getText().toString());
        assertEquals(stub.questions.get("3").get("waktu"), detail.tvWaktu.getText().toString());
        // The backend stores the string "null" in perbarui for a question that was never edited,
        // and the screen shows it as it is.
        assertEquals("null", detail.tvPerbarui.getText().toString());
        // ask() sent the photo as the string "null", so the picture area stays hidden.
        assertEquals(View.GONE, detail.imgHolder.getVisibility());
        assertEquals("Jawaban pertama", text(detail, 0, R.id.tvJawaban));
        click(detail.tvNmLengkap);
        // Tapping the author's name starts another screen and passes the author's id as id_user.
        assertEquals(sari, next(detail).getStringExtra("id_user"));

        // Here only the photo extra decides visibility. No file of that name was uploaded.
        Intent withPhoto = new Intent(detail.getIntent()).putExtra("photo", sari + "_1.jpg");
        assertEquals(View.VISIBLE, open(QuestionDetail.class, withPhoto).imgHolder.getVisibility());
    }

    @Test
    public void answerIsSentAndListed() {
        QuestionDetail detail = openFromFeed();
        detail.etJawaban.setText("Pakai Maven dan aapt.");
        click(detail.btnKirim);
        assertEquals("Jawaban Anda berhasil dikirim.", toast());
        // After a send succeeds, the input is cleared and the list is reloaded. The new answer is
        // in row 0 and carries the signed-in user's name, not the asker's.
        assertEquals("", detail.etJawaban.getText().toString());
        assertEquals("Pakai Maven dan aapt.", text(detail, 0, R.id.tvJawaban));
        assertEquals("Nama budi", text(detail, 0, R.id.tvNmLengkap));
    }

    @Test
    public void emptyAnswerAndEmptyReasonAreNotSent() {
        QuestionDetail detail = openFromFeed();
        // With an empty field the error is set on the input and no request is made, which the
        // empty answers map confirms.
        click(detail.btnKirim);
        assertEquals("Jawaban Anda tidak boleh kosong.", detail.etJawaban.getError());
        assertTrue(stub.answers.isEmpty());
        click(detail.btnReport);
        // Pressing the dialog's positive button with no reason typed gives a toast, and no report
        // is stored.
        positive();
        assertEquals("Alasan tidak boleh kosong.", toast());
        assertTrue(stub.reports.isEmpty());
    }

    @Test
    public void likeAndUnlikeTheQuestion() {
        QuestionDetail detail = openFromFeed();
        // Before any like, the like check returns failure, so only the like button is shown.
        assertEquals(View.VISIBLE, detail.btnLike.getVisibility());
        assertEquals(View.GONE, detail.btnDislike.getVisibility());
        click(detail.btnLike);
        // The count comes from the count_data value in the like response.
        assertEquals("1", detail.tvJmlLike.getText().toString());
        assertEquals(View.GONE, detail.btnLike.getVisibility());
        assertEquals(View.VISIBLE, detail.btnDislike.getVisibility());
        click(detail.btnDislike);
        assertEquals("0", detail.tvJmlLike.getText().toString());
        assertEquals(View.VISIBLE, detail.btnLike.getVisibility());
    }

    @Test
    public void likeAndUnlikeAnAnswer() throws Exception {
        RetroServer.getRequestService().addAnswerData("3", sari, "Jawaban").execute();
        QuestionDetail detail = openFromFeed();
        // The same view objects are checked after each click, so the row's buttons and count must
        // change in place.
        View like = row(detail, 0, R.id.btnLikeAnswer);
        View dislike = row(detail, 0, R.id.btnDislikeAnswer);
        assertEquals(View.VISIBLE, like.getVisibility());
        click(like);
        assertEquals("1", text(detail, 0, R.id.tvJmlLike));
        assertEquals(View.GONE, like.getVisibility());
        assertEquals(View.VISIBLE, dislike.getVisibility());
        click(dislike);
        assertEquals("0", text(detail, 0, R.id.tvJmlLike));
        assertEquals(View.VISIBLE, like.getVisibility());
    }

    @Test
    public void answerLikeServerErrorsAreReported() throws Exception {
        RetroServer.getRequestService().addAnswerData("3", sari, "Jawaban").execute();
        QuestionDetail detail = openFromFeed();
        click(row(detail, 0, R.id.btnLikeAnswer));
        // From here on, every call gets HTTP 500. The like before this succeeded, so the count is
        // 1.
        serverError();
        click(row(detail, 0, R.id.btnDislikeAnswer));
        assertEquals("Maaf, terjadi kesalahan pada server.", toast());
        // The failed dislike shows a toast and leaves the count and the buttons as they were.
        assertEquals("1", text(detail, 0, R.id.tvJmlLike));
        // Rebinding row 0 makes it check its like state again. That check also gets a 500, and the
        // row then shows the like button.
        list(detail).getAdapter().notifyDataSetChanged();
        View like = row(detail, 0, R.id.btnLikeAnswer);
        settle();
        assertEquals(View.VISIBLE, like.getVisibility());
        // Clearing the recorded toasts means the next assertion passes only if this click shows a
        // new toast, not because of the earlier one.
        ShadowToast.reset();
        click(like);
        assertEquals("Maaf, terjadi kesalahan pada server.", toast());
    }

    @Test
    public void reportIsKept() {
        QuestionDetail detail = openFromFeed();
        click(detail.btnReport);
        // etAlasan is the field in the report dialog, filled after the dialog opens and before it
        // is confirmed.
        detail.etAlasan.setText("Spam");
        positive();
        assertEquals("Laporan Anda telah terkirim.", toast());
        // The backend keeps each report's form fields as sent, so the reason, the question id and
        // the reporter's id can be read back directly.
        assertEquals("Spam", stub.reports.get(0).get("alasan"));
        assertEquals("3", stub.reports.get(0).get("id_question"));
        assertEquals(me, stub.reports.get(0).get("id_user"));
    }
}
