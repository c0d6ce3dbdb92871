package c.b.a;

import androidx.annotation.m0;
import androidx.annotation.o0;

import java.util.Set;

/**
 * Subclasses must supply d. e may be overridden and otherwise yields null.
 */
abstract class b_2 extends c.b.a.u.a_2 {

  @m0
  abstract Set<Class<?>> d();

  // No value by default.
  @o0
  c.b.a.t.l.b_2 e() {
    return null;
  }
}
