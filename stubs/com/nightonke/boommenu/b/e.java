// Stand-in (see BoomMenuButton): where the entries stand (ButtonPlaceEnum).
package com.nightonke.boommenu.b;

public enum e { HAM_2 }
