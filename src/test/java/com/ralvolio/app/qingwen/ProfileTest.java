/*
 * Robolectric tests for the profile screens against BackendStub with a signed-in user. They cover
 * showing a profile and its counts, uploading and deleting a profile or question photo, the 2 MB
 * limit, editing the profile, changing the password, logout, listing, paging and deleting the
 * user's own questions, visiting another user's profile, and the messages each screen shows when
 * the server fails. Each test checks both the views and what the stub stored.
 */
package com.ralvolio.app.qingwen;

import static com.ralvolio.app.qingwen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralvolio.app.qingwen.api.RetroServer;
import com.ralvolio.app.qingwen.util.SessionManager;

import backend.BackendStub;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    BackendStub stub;
    String me;

    @Before
    public void setUp() throws Exception {
        stub = backend();
        me = signIn("budi");
    }

    /**
     * shown reads a TextView's text as a plain String for assertEquals.
     */
    static String shown(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void profileShowsEveryFieldTheCountsAndThePlaceholder() throws Exception {
        String sari = register("sari", "rahasia");
        ask(sari, "Ada yang tahu?");
        // Ids follow creation order: the second user is "2", the question "3" and the answer "4".
        // That answer then gets one like.
        RetroServer.getRequestService().addAnswerData("3", me, "Saya tahu").execute();
        RetroServer.getRequestService().addAnswerLike("4", sari).execute();
        Profile profile = open(Profile.class, new Intent());
        // expected is parallel to views below. The last two entries are the signed-in user's
        // answer count and like count.
        String[] expected = {"budi", "Nama budi", "1-2-2000", "Bandung", "Karyawan", "Malaysia", "Menikah",
                "budi@mail.id", "fb", "ig", "web", "1", "1"};
        android.widget.TextView[] views = {profile.tvUsername, profile.tvNmLengkap, profile.tvTglLahir, profile.tvTempatLahir,
                profile.tvPekerjaan, profile.tvNegaraDomisili, profile.tvStatus, profile.tvEmail, profile.tvFacebook,
                profile.tvInstagram, profile.tvWebsite, profile.tvJmlJawaban, profile.tvJmlLike};
        for (int i = 0; i < views.length; i++) {
            assertEquals(expected[i], shown(views[i]));
        }
        // With no photo stored, the profile shows the placeholder drawable and hides the delete
        // button.
        assertEquals(R.drawable.profile_pic, shadowOf(profile.imgHolder.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, profile.btnDeletePhoto.getVisibility());
    }

    @Test
    public void photoIsUploadedThenDeleted() throws Exception {
        Profile profile = open(Profile.class, new Intent());
        click(profile.btnChoosePhoto);
        pick(profile, 1000);
        // The upload button appears only once a picture has been picked.
        assertEquals(View.VISIBLE, profile.btnUploadPhoto.getVisibility());
        click(profile.btnUploadPhoto);
        assertEquals("Foto profile Anda berhasil diperbarui.", toast());
        String photo = stub.users.get(me).get("photo");
        assertTrue(photo.matches(me + "_\\d+\\.jpg"));
        assertEquals(1000, stub.upload(photo).length());

        // Reopening with the intent the upload started shows the new photo, and the delete button
        // with it.
        profile = open(Profile.class, next(profile));
        assertEquals(View.VISIBLE, profile.btnDeletePhoto.getVisibility());
        click(profile.btnDeletePhoto);
        assertEquals("Foto Anda telah berhasil dihapus.", toast());
        assertEquals("null", stub.users.get(me).get("photo"));
        // Deleting clears the stored name to "null" and removes the file itself.
        assertFalse(stub.upload(photo).exists());
    }

    @Test
    public void uploadsOver2MbAreRefused() throws Exception {
        Profile profile = open(Profile.class, new Intent());
        click(profile.btnChoosePhoto);
        pick(profile, 2 * 1024 * 1024 + 1);
        // 2097153 bytes is one byte over 2 MB, so nothing is uploaded.
        click(profile.btnUploadPhoto);
        assertEquals("Maaf, foto yang Anda pilih tidak boleh lebih dari 2 MB", toast());
        assertEquals("null", stub.users.get(me).get("photo"));

        ask(me, "Foto?");
        // The extras are given by hand. "2" is the id of the question just asked, and "null" means
        // it has no photo yet.
        QuestionEdit edit = open(QuestionEdit.class, new Intent()
                .putExtra("id_question", "2").putExtra("pertanyaan", "Foto?").putExtra("photo", "null"));
        click(edit.btnChoosePhoto);
        pick(edit, 2 * 1024 * 1024 + 1);
        click(edit.btnSimpan);
        assertEquals("Maaf, foto yang Anda pilih tidak boleh lebih dari 2 MB", toast());
        assertEquals("null", stub.questions.get("2").get("photo"));
    }

    @Test
    public void editProfileLoadsTheStoredValuesAndSaves() {
        ProfileEdit edit = open(ProfileEdit.class, new Intent());
        assertEquals("Nama budi", edit.etNmLengkap.getText().toString());
        // Each spinner opens on the value stored for the user.
        assertEquals("Karyawan", edit.spPekerjaan.getSelectedItem());
        assertEquals("Malaysia", edit.spNegaraDomisili.getSelectedItem());
        assertEquals("Menikah", edit.spStatus.getSelectedItem());
        edit.etTempatLahir.setText("Jakarta");
        // Index 3 of the pekerjaan list is expected to be saved as "Wiraswasta".
        edit.spPekerjaan.setSelection(3);
        click(edit.btnPerbarui);
        assertEquals("Profile Anda berhasil diperbarui.", toast());
        Profile profile = open(Profile.class, next(edit));
        assertEquals("Jakarta", shown(profile.tvTempatLahir));
        assertEquals("Wiraswasta", shown(profile.tvPekerjaan));

        // With a stored value that is not among the choices, saving sends the spinner's selection
        // at open, which the test expects to be "Pelajar".
        stub.users.get(me).put("pekerjaan", "Guru");
        edit = open(ProfileEdit.class, new Intent());
        click(edit.btnPerbarui);
        assertEquals("Pelajar", stub.users.get(me).get("pekerjaan"));
    }

    @Test
    public void serverErrorsAreReportedAndCrashNothing() throws Exception {
        ask(me, "Hapus?");
        ProfileQuestion mine = open(ProfileQuestion.class, new Intent());
        ProfileEdit edit = open(ProfileEdit.class, new Intent());
        // All three screens load before serverError, so only the later actions meet the failing
        // server.
        Profile profile = open(Profile.class, new Intent());
        click(profile.btnChoosePhoto);
        pick(profile, 1000);
        serverError();
        click(profile.btnUploadPhoto);
        assertEquals("Maaf, terjadi kesalahan pada saat mengupload foto profile.", toast());
        click(edit.btnPerbarui);
        assertEquals("Maaf, terjadi kesalahan saat memperbarui profile.", toast());
        click(row(mine, 0, R.id.btnDeleteQuestion));
        positive();
        assertEquals("Maaf, pertanyaan Anda gagal dihapus.", toast());
        // Resetting the toasts makes toast() read only the message raised by the next screen's
        // load.
        ShadowToast.reset();
        open(Profile.class, new Intent());
        assertEquals("Maaf, terjadi kesalahan pada server.", toast());
        ShadowToast.reset();
        open(ProfileEdit.class, new Intent());
        assertEquals("Maaf, terjadi kesalahan pada server.", toast());
        // A failed load leaves the own-questions list empty.
        assertEquals(0, list(open(ProfileQuestion.class, new Intent())).getAdapter().getItemCount());
    }

    @Test
    public void emptyRequiredFieldsAreMarkedAndNothingIsSent() {
        ProfileEdit edit = open(ProfileEdit.class, new Intent());
        // The fields come prefilled, so they are cleared to make them empty.
        edit.etNmLengkap.setText("");
        edit.etTempatLahir.setText("");
        click(edit.btnPerbarui);
        assertEquals("Nama lengkap tidak boleh kosong.", edit.etNmLengkap.getError());
        assertEquals("Tempat lahir tidak boleh kosong.", edit.etTempatLahir.getError());
        assertEquals("Nama budi", stub.users.get(me).get("nm_lengkap"));

        ChangePassword change = open(ChangePassword.class, new Intent());
        click(change.btnSimpan);
        assertEquals("Password lama tidak boleh kosong.", change.etPassLama.getError());
        assertEquals("Password baru tidak boleh kosong.", change.etPassBaru.getError());

        // Id "9" matches no question, since the empty-text check must stop the save before any
        // request.
        QuestionEdit question = open(QuestionEdit.class, new Intent()
                .putExtra("id_question", "9").putExtra("pertanyaan", "").putExtra("photo", "null"));
        click(question.btnSimpan);
        assertEquals("Pertanyaan Anda tidak boleh kosong.", question.etPertanyaan.getError());
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndOnlyTheNewOneSignsIn() throws Exception {
        Profile profile = open(Profile.class, new Intent());
        click(profile.btnChangePassword);
        ChangePassword change = open(ChangePassword.class, next(profile));
        change.etPassLama.setText("keliru");
        change.etPassBaru.setText("baru123");
        click(change.btnSimpan);
        assertEquals("Maaf, password lama Anda salah.", toast());
        // A wrong old password keeps the screen open.
        assertFalse(change.isFinishing());
        change.etPassLama.setText("rahasia");
        click(change.btnSimpan);
        assertEquals("Password Anda berhasil diperbarui.", toast());
        assertTrue(change.isFinishing());
        // Logging in through the service directly shows that the new password gives kode "1" and
        // the old one "0".
        assertEquals("1", RetroServer.getRequestService().login("budi", "baru123").execute().body().getKode());
        assertEquals("0", RetroServer.getRequestService().login("budi", "rahasia").execute().body().getKode());
    }

    @Test
    public void logoutClearsTheSessionAndShowsLogin() {
        Profile profile = open(Profile.class, new Intent());
        click(profile.btnLogout);
        assertFalse(new SessionManager(profile).isLogin());
        assertEquals("Anda telah berhasil logout.", toast());
        // The Login intent is read from the application's queue of started activities.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void ownQuestionsAreListedWithTheirTotalPagedAndDeleted() throws Exception {
        register("sari", "rahasia");
        // "2" is the second user's id, so this question is not the signed-in user's and must not
        // be counted.
        ask("2", "Bukan milik saya");
        for (int i = 1; i <= 12; i++) {
            ask(me, "Milik saya " + i);
        }
        Profile profile = open(Profile.class, new Intent());
        click(profile.btnMyQuestion);
        ProfileQuestion mine = open(ProfileQuestion.class, next(profile));
        // The total shows all 12 questions while the first page holds 10.
        assertEquals("12", shown(mine.tvTotalData));
        assertEquals(10, list(mine).getAdapter().getItemCount());
        mine.isScrolling = true;
        list(mine).layout(0, 0, 1000, 300);
        list(mine).scrollBy(0, 30);
        settle();
        assertEquals(12, list(mine).getAdapter().getItemCount());

        assertEquals("Milik saya 12", text(mine, 0, R.id.tvPertanyaan));
        click(row(mine, 0, R.id.btnDeleteQuestion));
        positive();
        assertEquals("Pertanyaan Anda berhasil dihapus.", toast());
        // Thirteen questions were stored, and one delete leaves 12.
        assertEquals(12, stub.questions.size());
        // Reopening shows the total lowered to 11.
        assertEquals("11", shown(open(ProfileQuestion.class, next(mine)).tvTotalData));
    }

    @Test
    public void ownQuestionIsEditedWithANewPictureThenThePictureDeleted() throws Exception {
        ask(me, "Lama?");
        ProfileQuestion mine = open(ProfileQuestion.class, new Intent());
        click(row(mine, 0, R.id.btnEditQuestion));
        QuestionEdit edit = open(QuestionEdit.class, next(mine));
        assertEquals("Lama?", edit.etPertanyaan.getText().toString());
        assertEquals(View.GONE, edit.btnDeletePhoto.getVisibility());
        edit.etPertanyaan.setText("Baru?");
        click(edit.btnChoosePhoto);
        pick(edit, 1000);
        click(edit.btnSimpan);
        assertEquals("Pertanyaan Anda berhasil diperbarui.", toast());
        // After saving, the screen returns to the own-questions list.
        assertEquals(ProfileQuestion.class.getName(), next(edit).getComponent().getClassName());
        Map<String, String> question = stub.questions.get("2");
        String photo = question.get("photo");
        assertEquals("Baru?", question.get("pertanyaan"));
        assertTrue(photo.matches(me + "_\\d+\\.jpg"));
        // Editing fills perbarui, which is "null" until then.
        assertNotEquals("null", question.get("perbarui"));
        assertEquals(1000, stub.upload(photo).length());

        // The intent is copied with the new photo name, so the edit screen offers to delete it.
        edit = open(QuestionEdit.class, new Intent(edit.getIntent()).putExtra("photo", photo));
        assertEquals(View.VISIBLE, edit.btnDeletePhoto.getVisibility());
        click(edit.btnDeletePhoto);
        assertEquals("Foto pertanyaan berhasil dihapus.", toast());
        assertEquals("null", question.get("photo"));
        // Deleting the question's picture clears the stored name and removes the file.
        assertFalse(stub.upload(photo).exists());
    }

    @Test
    public void anotherUsersProfileIsVisited() throws Exception {
        String sari = register("sari", "rahasia");
        ask(me, "Siapa?");
        RetroServer.getRequestService().addAnswerData("3", sari, "Saya").execute();
        // The visited user is chosen only by the id_user extra.
        ProfileVisit visit = open(ProfileVisit.class, new Intent().putExtra("id_user", sari));
        assertEquals("Nama sari", shown(visit.tvNmLengkap));
        assertEquals("Karyawan", shown(visit.tvPekerjaan));
        assertEquals("Malaysia", shown(visit.tvNegaraDomisili));
        // The second user's one answer is counted, and no likes.
        assertEquals("1", shown(visit.tvJumlahJawaban));
        assertEquals("0", shown(visit.tvJmlLike));
        click(visit.btnHome);
        assertEquals(MainActivity.class.getName(), next(visit).getComponent().getClassName());
    }
}
