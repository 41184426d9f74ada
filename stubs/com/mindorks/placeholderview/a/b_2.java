// Stand-in for the PlaceHolderView library (not served by any registry): the card class's layout (Layout).
package com.mindorks.placeholderview.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface b_2 {
    int a();
}
