// Stand-in (see BoomMenuButton): where the entries stand.
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum { HAM_2 }
