package com.prilaren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EncryptShaderUtilTest {

    /** The launch check (SplashActivity) rests on the native library loading. */
    @Test
    public void nativeLibraryLoadsAndFilesAreReadThroughIt() throws Exception {
        EncryptShaderUtil util = EncryptShaderUtil.instance;
        assertFalse(util.initFailure);
        util.init(RuntimeEnvironment.getApplication(), false);
        File f = File.createTempFile("shader", ".glsl");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("void main(){}".getBytes("utf-8"));
        }
        assertEquals("void main(){}", util.getShaderFromFullPath(f.getPath()));
        assertEquals("", util.getShaderFromFullPath(f.getPath() + ".missing"));
    }
}
