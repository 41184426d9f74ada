// Stand-in (see BoomMenuButton): the kinds of button (ButtonEnum).
package com.nightonke.boommenu;

public enum b_2 { Ham }
