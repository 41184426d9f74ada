// Stand-in (see BoomMenuButton): one shown entry (BoomButton).
package com.nightonke.boommenu.b;

public class a_2 {
}
