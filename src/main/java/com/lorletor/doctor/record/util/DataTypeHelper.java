package com.lorletor.doctor.record.util;

import java.util.Arrays;

/**
 * Record types and the kpiCode the server files them under: 1 blood pressure (XY), 2 heart rate
 * (XL), 3 blood glucose (XT), 4 lipids (XZ), 5 weight (TZ), 6 urine volume (NL), 7 blood oxygen
 * (OXY), 8 respiration (HX), 9 temperature (TEM), 10 peak flow (FLSZ). Type 0 is "all" and has
 * the empty code.
 */
public class DataTypeHelper {

    private static final String[] KPI_CODES = {"", "XY", "XL", "XT", "XZ", "TZ", "NL", "OXY", "HX", "TEM", "FLSZ"};

    /**
     * "" for 0 or a type outside 1–10.
     */
    public static String getKpiCode(int type) {
        return type > 0 && type < KPI_CODES.length ? KPI_CODES[type] : "";
    }

    /**
     * The record type of a kpiCode. Systolic (SSY) and diastolic (SZY) are blood pressure; an
     * unknown code gives -1.
     */
    public static int getDataType(String kpiCode) {
        if ("SSY".equals(kpiCode) || "SZY".equals(kpiCode)) {
            return 1;
        }
        int type = Arrays.asList(KPI_CODES).indexOf(kpiCode);
        return type > 0 ? type : -1;
    }
}
