package com.obvovan.cys.photo;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class BuildTest {
    @Test
    public void appNameResolves() {
        assertEquals("私密相册", RuntimeEnvironment.getApplication().getString(com.cys.privacyphoto.R.string.app_name));
    }
}
