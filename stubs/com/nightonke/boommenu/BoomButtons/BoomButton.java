// Stand-in (see BoomMenuButton): one shown entry.
package com.nightonke.boommenu.BoomButtons;

public class BoomButton {
}
