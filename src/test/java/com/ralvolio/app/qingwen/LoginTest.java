/*
 * Robolectric tests for signing up and signing in against BackendStub. One test walks the whole
 * path: the session-less home screen redirects to Login, Register creates the account, Login signs
 * in and stores the session, and a later Login opens the home screen at once. The others check
 * that empty fields, a wrong password and a taken username are refused without changing the stored
 * users.
 */
package com.ralvolio.app.qingwen;

import static com.ralvolio.app.qingwen.TestSupport.*;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralvolio.app.qingwen.util.SessionManager;

import backend.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    BackendStub stub;

    @Before
    public void setUp() throws Exception {
        // No one is signed in here, unlike the other test classes.
        stub = backend();
    }

    @Test
    public void newUserRegistersThenSignsIn() {
        MainActivity main = open(MainActivity.class, new Intent());
        // Without a session, MainActivity starts Login, and next(main) yields that intent.
        Login login = open(Login.class, next(main));
        click(login.btnRegister);
        Register register = open(Register.class, next(login));
        register.etNmLengkap.setText("Siti Aminah");
        click(register.btnTglLahir);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is 0-based, so (2000, 2, 5) must show as "5-3-2000".
        picker.updateDate(2000, 2, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("5-3-2000", register.etTglLahir.getText().toString());
        register.etTempatLahir.setText("Medan");
        // Selections are sent as their text. Index 1 of the pekerjaan list is expected to be
        // stored as "Mahasiswa", and index 1 of status as "Menikah".
        register.spPekerjaan.setSelection(1);
        register.spStatus.setSelection(1);
        register.etEmail.setText("siti@mail.id");
        register.etUsername.setText("siti");
        register.etPassword.setText("rahasia");
        click(register.btnDaftar);
        assertEquals("Pendaftaran berhasil, silakan login.", toast());
        assertTrue(register.isFinishing());
        // The first account created on a fresh backend gets id "1".
        assertEquals("Mahasiswa", stub.users.get("1").get("pekerjaan"));
        assertEquals("Menikah", stub.users.get("1").get("status"));

        login.etUsername.setText("siti");
        login.etPassword.setText("rahasia");
        click(login.btnLogin);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The session is read back through a new SessionManager on the application context, so it
        // must be stored beyond the Login activity.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals("1", session.getDetailLogin().get("id_user"));
        assertEquals("Siti Aminah", session.getDetailLogin().get("nm_lengkap"));

        // With a stored session, opening Login goes straight to MainActivity.
        Login again = open(Login.class, new Intent());
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        register("budi", "rahasia");
        Login login = open(Login.class, new Intent());
        click(login.btnLogin);
        assertEquals("Username tidak boleh kosong.", login.etUsername.getError());
        // One click marks both empty fields, not just the first.
        assertEquals("Password tidak boleh kosong.", login.etPassword.getError());
        login.etUsername.setText("budi");
        login.etPassword.setText("salah");
        click(login.btnLogin);
        assertEquals("Maaf, username atau password Anda salah.", toast());
        // A wrong password starts no screen and leaves no session behind.
        assertNull(next(login));
        assertFalse(new SessionManager(login).isLogin());
    }

    @Test
    public void registerRefusesEmptyFieldsAndATakenUsername() throws Exception {
        // The existing account holds the username that the form later reuses.
        register("budi", "rahasia");
        Register register = open(Register.class, new Intent());
        click(register.btnDaftar);
        assertEquals("Nama lengkap tidak boleh kosong.", register.etNmLengkap.getError());
        assertEquals("Tanggal lahir belum dipilih.", register.etTglLahir.getError());
        assertEquals("Tempat lahir tidak boleh kosong.", register.etTempatLahir.getError());
        assertEquals("Email tidak boleh kosong.", register.etEmail.getError());
        assertEquals("Username tidak boleh kosong.", register.etUsername.getError());
        assertEquals("Password tidak boleh kosong.", register.etPassword.getError());
        // Empty fields send nothing, so the user count stays at the one account made above.
        assertEquals(1, stub.users.size());
        register.etNmLengkap.setText("Budi Lain");
        // The date is typed directly, since checkNull looks only at the field's text and not at
        // how it was filled.
        register.etTglLahir.setText("1-1-1999");
        register.etTempatLahir.setText("Solo");
        register.etEmail.setText("lain@mail.id");
        register.etUsername.setText("budi");
        register.etPassword.setText("lain");
        click(register.btnDaftar);
        assertEquals("Maaf, pendaftaran gagal. Username mungkin sudah dipakai.", toast());
        // On refusal the screen stays open with the form filled in.
        assertFalse(register.isFinishing());
        assertEquals(1, stub.users.size());
    }
}
