// Stand-in (see BoomMenuButton): an entry's click listener (OnBMClickListener).
package com.nightonke.boommenu.b;

public interface i {
    void a(int index);
}
