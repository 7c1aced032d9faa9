/*
 * Robolectric tests that drive the home feed, search, menu, question asking and ranking screens
 * against BackendStub. Each test starts from a fresh backend and a signed-in user. Each test acts
 * on the real activities, lets queued calls finish, then checks both what is shown and what the
 * stub stored.
 */
package com.ralvolio.app.qingwen;

import static com.ralvolio.app.qingwen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralvolio.app.qingwen.api.RetroServer;

import backend.BackendStub;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Tests read the stub's users, questions and reports maps directly to see what the app sent.
     */
    BackendStub stub;
    /**
     * This is the id returned by signIn. It is compared with the id_user values the app sends.
     */
    String me;

    @Before
    public void setUp() throws Exception {
        stub = backend();
        me = signIn("budi");
    }

    @Test
    public void feedListsNewestFirstPagesOnADragAndOpensQuestions() throws Exception {
        String other = register("sari", "rahasia");
        // Twelve questions are more than the feed's first page of ten, so a second page must be
        // fetched.
        for (int i = 1; i <= 12; i++) {
            ask(other, "Pertanyaan nomor " + i);
        }
        MainActivity main = open(MainActivity.class, new Intent());
        assertEquals(10, list(main).getAdapter().getItemCount());
        // The feed is newest first, so the last question asked is row 0.
        assertEquals("Pertanyaan nomor 12", text(main, 0, R.id.tvPertanyaan));
        // The list gets a 1000 by 300 layout so that scrollBy can move it and reach the end.
        // isScrolling is set by the test itself before the drag.
        main.isScrolling = true;
        list(main).layout(0, 0, 1000, 300);
        list(main).scrollBy(0, 30);
        // settle lets the page request and its main-thread callback run before the count is read.
        settle();
        // The second page adds the remaining two rows to the ten already shown, and the oldest
        // question lands at index 11.
        assertEquals(12, list(main).getAdapter().getItemCount());
        assertEquals("Pertanyaan nomor 1", text(main, 11, R.id.tvPertanyaan));

        click(row(main, 0, R.id.btnLihat));
        Intent detail = next(main);
        assertEquals(QuestionDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("Pertanyaan nomor 12", detail.getStringExtra("pertanyaan"));
        // Tapping the asker's name opens a profile carrying the asker's id.
        click(row(main, 0, R.id.tvNmLengkap));
        assertEquals(other, next(main).getStringExtra("id_user"));
    }

    @Test
    public void searchShowsTheMatchesAndRefusesEmptyText() throws Exception {
        ask(me, "Apa itu Java?");
        ask(me, "Resep nasi goreng");
        ask(me, "Belajar JAVA dari mana?");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main.btnCari);
        // An empty search only marks the field, and the three questions stay listed.
        assertEquals("Kata pencarian tidak boleh kosong.", main.etCari.getError());
        assertEquals(3, list(main).getAdapter().getItemCount());
        main.etCari.setText("java");
        click(main.btnCari);
        // The match ignores case, since "java" finds both "Java" and "JAVA". The two matches are
        // still listed newest first.
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("Belajar JAVA dari mana?", text(main, 0, R.id.tvPertanyaan));
        assertEquals("Apa itu Java?", text(main, 1, R.id.tvPertanyaan));
    }

    @Test
    public void menuOpensEachScreenAndSendsABugReport() {
        MainActivity main = open(MainActivity.class, new Intent());
        // items and screens are parallel, and each menu item must start the screen at the same
        // index.
        int[] items = {R.id.menuTanya, R.id.menuProfile, R.id.menuRanking};
        Class<?>[] screens = {QuestionAdd.class, Profile.class, Ranking.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
        shadowOf(main).clickMenuItem(R.id.menuBug);
        // positive presses the dialog's positive button. An empty message only toasts, and no
        // report is stored.
        positive();
        assertEquals("Pesan tidak boleh kosong.", toast());
        assertTrue(stub.reports.isEmpty());
        shadowOf(main).clickMenuItem(R.id.menuBug);
        main.etPesan.setText("Tombol cari tidak jalan");
        positive();
        assertEquals("Terima kasih, laporan Anda telah terkirim.", toast());
        assertEquals("Tombol cari tidak jalan", stub.reports.get(0).get("pesan"));
        assertEquals(me, stub.reports.get(0).get("id_user"));
    }

    @Test
    public void askWithTextAloneAndWithAPicture() throws Exception {
        QuestionAdd add = open(QuestionAdd.class, new Intent());
        add.etPertanyaan.setText("Tanpa foto?");
        click(add.btnKirim);
        // The texts-only path and the photo path toast different messages, which tells the two
        // branches apart.
        assertEquals("Pertanyaan Anda berhasil dikirim.", toast());
        assertEquals(MainActivity.class.getName(), next(add).getComponent().getClassName());

        add = open(QuestionAdd.class, new Intent());
        add.etPertanyaan.setText("Dengan foto?");
        click(add.btnChoosePhoto);
        // pick is given a size, and the same 1000 comes back as the uploaded file's length.
        pick(add, 1000);
        assertEquals(View.VISIBLE, add.imgHolder.getVisibility());
        click(add.btnKirim);
        assertEquals("Pertanyaan Anda berhasil ditambahkan.", toast());
        // Ids follow the order of creation in this test: the signed-in user, then "2" for the
        // first question and "3" for the one with the photo.
        Map<String, String> added = stub.questions.get("3");
        // The stored file name is the user id, an underscore, digits and ".jpg".
        assertTrue(added.get("photo").matches(me + "_\\d+\\.jpg"));
        assertEquals(1000, stub.upload(added.get("photo")).length());

        MainActivity main = open(MainActivity.class, next(add));
        assertEquals("Dengan foto?", text(main, 0, R.id.tvPertanyaan));
        assertEquals("Tanpa foto?", text(main, 1, R.id.tvPertanyaan));
        // A question asked without a picture stores the text "null" as its photo.
        assertEquals("null", stub.questions.get("2").get("photo"));
    }

    @Test
    public void askRulesEmptyTextAndTooLargePicture() throws Exception {
        QuestionAdd add = open(QuestionAdd.class, new Intent());
        click(add.btnKirim);
        assertEquals("Pertanyaan Anda tidak boleh kosong.", add.etPertanyaan.getError());
        add.etPertanyaan.setText("Foto besar?");
        click(add.btnChoosePhoto);
        // This is 2097153 bytes, one byte over 2 MB, so the question is refused before anything is
        // sent.
        pick(add, 2 * 1024 * 1024 + 1);
        click(add.btnKirim);
        assertEquals("Maaf, foto yang Anda pilih tidak boleh lebih dari 2 MB", toast());
        // After the refusal the preview is hidden again.
        assertEquals(View.GONE, add.imgHolder.getVisibility());
        assertEquals(0, stub.questions.size());

        click(add.btnChoosePhoto);
        pick(add, 1000);
        // With the server failing, the progress dialog must still be closed, and no question is
        // stored.
        serverError();
        click(add.btnKirim);
        assertFalse(add.pd.isShowing());
        assertEquals(0, stub.questions.size());
    }

    @Test
    public void rankingListsUsersBestFirst() throws Exception {
        String sari = register("sari", "rahasia");
        ask(me, "Satu?");
        // The second user answers question 3 twice, and the signed-in user likes the first of
        // those answers.
        RetroServer.getRequestService().addAnswerData("3", sari, "Ya").execute();
        RetroServer.getRequestService().addAnswerData("3", sari, "Tentu").execute();
        RetroServer.getRequestService().addAnswerLike("4", me).execute();
        Ranking ranking = open(Ranking.class, new Intent());
        assertEquals("1", text(ranking, 0, R.id.tvNo));
        assertEquals("Nama sari", text(ranking, 0, R.id.tvNmLengkap));
        // The test expects the second user's two answers and one received like to count as 3
        // points, ranked first.
        assertEquals("3", text(ranking, 0, R.id.tvPoin));
        assertEquals("2", text(ranking, 1, R.id.tvNo));
        assertEquals("0", text(ranking, 1, R.id.tvPoin));
        click(row(ranking, 0, R.id.tvNmLengkap));
        assertEquals(sari, next(ranking).getStringExtra("id_user"));
    }
}
