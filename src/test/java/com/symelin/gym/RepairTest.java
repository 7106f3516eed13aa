/*
 * A Robolectric test of the map's repair flow. The repair button opens a menu dialog, and its
 * fault entry starts ReportAty with the FAILURE type. The equipment code comes from ScanAty: a
 * code the server refuses leaves the field empty, and a valid one fills it. The report is refused
 * without text, then posted with text and one gallery picture.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.aty.ReportAty;
import com.symelin.gym.aty.ScanAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The map's repair button: RepairDialog, then ReportAty with a scanned equipment code and pictures. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest extends OtherScreensTestBase {

    @Test
    public void repairReportScansTheEquipmentAndPostsWithPictures() throws Exception {
        login("13980000031");
        NavigationAty nav = openNavigation();
        nav.findViewById(R.id.btn_report).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // Choosing the fault entry closes the menu and starts the report screen with repairType
        // FAILURE, which the screen shows as 机械故障.
        menu.findViewById(R.id.bug).performClick();
        assertFalse(menu.isShowing());
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertEquals("FAILURE", intent.getStringExtra("repairType"));
        ReportAty report = open(ReportAty.class, intent);
        assertEquals("机械故障", text(report.getWindow().getDecorView(), R.id.report_type));

        final EditText code = (EditText) report.findViewById(R.id.et_scanCode);
        // The server refuses this code, so a toast appears and the field is left empty.
        scan(report, "NOT-A-DEVICE"); // refused by site/device: the field stays empty
        waitToast("无效的设备码");
        assertEquals("", code.getText().toString());
        scan(report, "GYM-DEV-0005");
        // A valid code is only written after the server checks it, so the test waits for the
        // field.
        waitFor("checked code", new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().toString().equals("GYM-DEV-0005");
            }
        });

        // A scanned code alone is not enough: empty content is refused and the screen stays open.
        report.findViewById(R.id.btn_report).performClick();
        assertEquals("上报内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        ((EditText) report.findViewById(R.id.et_content)).setText("划船机的拉绳断了");
        addGalleryPicture(report, (ViewGroup) report.findViewById(R.id.upload_bar));
        report.findViewById(R.id.btn_report).performClick();
        waitToast("上报成功");
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertTrue(report.isFinishing());
    }

    /** iv_scan opens the scanner; its camera sees the code's QR picture; the result goes back. */
    private static void scan(ReportAty report, String text) {
        // The captured intent is used twice: once to open ScanAty and once as the request key for
        // returning the scanned text to the report.
        report.findViewById(R.id.iv_scan).performClick();
        Intent intent = shadowOf(report).getNextStartedActivity();
        scanCode(open(ScanAty.class, intent), text, report, intent);
    }
}
