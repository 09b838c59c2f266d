package test.mysqltest;

import android.support.v4.app.Fragment;

/** The home tab's fragment type; the first page shows its home view itself. */
public class Fragment1 extends Fragment {
}
