// Stand-in (see BoomMenuButton): the menu's listener (OnBoomListener): a() background tapped,
// a(index, button) entry chosen, b() will hide, c() did hide, d() will show, e() did show.
package com.nightonke.boommenu;

public interface d_2 {
    void a();

    void a(int index, com.nightonke.boommenu.b.a_2 boomButton);

    void b();

    void c();

    void d();

    void e();
}
