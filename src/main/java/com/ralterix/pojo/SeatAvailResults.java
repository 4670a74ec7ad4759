/*
 * Public fields for a train's seat statuses and an extra-data list.
 */
package com.ralterix.pojo;

import java.util.ArrayList;

public class SeatAvailResults {
    public String TRAINCODE;
    public String SL_STATUS;
    public String AC3_STATUS;
    public ArrayList<String> EXTRA_DATA;
}
