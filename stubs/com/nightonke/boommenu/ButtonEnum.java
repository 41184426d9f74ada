// Stand-in (see BoomMenuButton): the kinds of button.
package com.nightonke.boommenu;

public enum ButtonEnum { Ham }
