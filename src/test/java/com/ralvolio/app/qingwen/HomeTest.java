package com.ralvolio.app.qingwen;

import static com.ralvolio.app.qingwen.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import backend.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    BackendStub stub;
    String me;

    @Before
    public void setUp() throws Exception {
        stub = backend();
        me = signIn("budi");
    }

    @Test
    public void askRulesEmptyTextAndTooLargePicture() throws Exception {
        QuestionAdd add = open(QuestionAdd.class, new Intent());
        click(add.btnKirim);
        assertEquals("Pertanyaan Anda tidak boleh kosong.", add.etPertanyaan.getError());
        add.etPertanyaan.setText("Foto besar?");
        click(add.btnChoosePhoto);
        pick(add, 2 * 1024 * 1024 + 1);
        click(add.btnKirim);
        assertEquals("Maaf, foto yang Anda pilih tidak boleh lebih dari 2 MB", toast());
        assertEquals(0, stub.questions.size());
    }
}
