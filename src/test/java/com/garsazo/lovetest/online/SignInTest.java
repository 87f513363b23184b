package com.garsazo.lovetest.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.garsazo.lovetest.AppTest;
import com.garsazo.lovetest.basic.SaveManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

	@Test
	public void registerByEmailBindsANewProfileAndWelcomes() {
		Intent next = splash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = open(next);
		type(login, R.id.email_edit, "ann@example.com");
		type(login, R.id.password_edit, "secret");
		click(login, R.id.register);

		assertEquals(WelcomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertNotEquals("", SaveManager.loadLoginId(login));
		assertEquals("ann@example.com", SaveManager.loadUserName(login));
	}
}
