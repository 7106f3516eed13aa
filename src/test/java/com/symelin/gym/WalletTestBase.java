package com.symelin.gym;

import com.symelin.gym.domain.ConfigHolder;

import org.junit.Before;

import java.lang.reflect.Field;

/** The wallet, payment and unlock tests: each starts with no config loaded. */
public abstract class WalletTestBase extends GymTestBase {

    /** ConfigHolder is a process-wide singleton too: start every test with no config loaded. */
    @Before
    public void clearConfig() throws Exception {
        clearConfigHolder();
    }

    protected static void clearConfigHolder() throws Exception {
        Field f = ConfigHolder.class.getDeclaredField("configHolder");
        f.setAccessible(true);
        f.set(null, null);
    }
}
