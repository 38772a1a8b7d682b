/*
 * Checks that a fresh start with no keys pressed shows the logo screen and reaches the main menu
 * on its own, and that the logos take more than 8 s in all.
 */
package com.dralelio.mobile.Fly_SubmarineN60;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Phone;

public class StartTest {

    @Test
    public void logoSequenceEndsInTheMainMenu() {
        Phone.start();
        long started = System.currentTimeMillis();
        Phone.waitFor("logo", new Phone.Check() {
            public boolean ok() {
                return Phone.current() instanceof Fly_SubmarineN60.LogoScreen;
            }
        });
        // The 15 s limit leaves room for the three timed logos.
        Phone.waitFor("main menu", new Phone.Check() {
            public boolean ok() {
                return Phone.current() instanceof Fly_SubmarineN60.MenuScreen;
            }
        }, 15000);
        long took = System.currentTimeMillis() - started;
        assertTrue("three logos of about 3 s each, took " + took, took > 8000);
    }
}
