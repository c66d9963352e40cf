/*
 * Converts a GCJ-02 point, given as latitude then longitude, to BD-09 and back, checking both
 * results to within 1e-5 degrees.
 */
package com.pelvalor.android.weight.utils.baidumap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 高德(GCJ-02) 与百度(BD-09) 坐标互转 */
public class BaiDuMapUtilTest {

    @Test
    public void gaodeToBaiduShiftsAndBaiduToGaodeTakesItBack() {
        double[] bd = BaiDuMapUtil.gaodeToBaidu(39.908692, 116.397477);
        assertEquals(39.915035, bd[0], 1e-5);
        assertEquals(116.403850, bd[1], 1e-5);
        double[] gcj = BaiDuMapUtil.baiduToGaode(bd[0], bd[1]);
        assertEquals(39.908692, gcj[0], 1e-5);
        assertEquals(116.397477, gcj[1], 1e-5);
    }
}
