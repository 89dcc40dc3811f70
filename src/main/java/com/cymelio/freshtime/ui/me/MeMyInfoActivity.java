package com.cymelio.freshtime.ui.me;

/**
 * The profile screen under the name the Me tab's avatar opens.
 */
public class MeMyInfoActivity extends MePersonalInfoActivity {
}
