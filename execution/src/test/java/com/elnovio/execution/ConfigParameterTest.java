/*
 * Checks the typed getters of ConfigParameter keys against a plain map. Each getter reads its
 * gw.-prefixed key and falls back to the given default when the key is absent. Missing, empty or
 * non-positive values are refused with an IllegalArgumentException whose message names the key.
 * Type.fromString is checked for case-insensitive matching. JUnit makes a new instance for each
 * test, so the map starts empty in every one.
 */
package com.elnovio.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class ConfigParameterTest {

  private final Map<String, Object> props = new HashMap<>();

  @Test
  public void typedGettersReadTheGwKeyOrFallBackToTheirDefault() {
    assertEquals("w", ConfigParameter.WORKMANAGERJNDI.prop.getString(props, "w"));
    assertEquals(7, ConfigParameter.THREADPOOLSIZE.prop.getInt(props, 7));
    assertTrue(ConfigParameter.THREADPOOLTRACE.prop.getBoolean(props, true));
    assertEquals(Type.SINGLE, ConfigParameter.THREADPOOLTYPE.prop.getThreadpoolType(props, Type.SINGLE));

    // Once the keys are present, the stored strings win over the defaults: "4" parses to 4, and
    // "cached" gives Type.CACHED though the default is SINGLE.
    props.put("gw.workmanagerjndi", "wm/x");
    props.put("gw.threadpoolsize", "4");
    props.put("gw.threadpooltrace", "TRUE");
    props.put("gw.threadpooltype", "cached");
    assertEquals("wm/x", ConfigParameter.WORKMANAGERJNDI.prop.getString(props, "w"));
    assertEquals(4, ConfigParameter.THREADPOOLSIZE.prop.getPositiveInt(props));
    assertTrue(ConfigParameter.THREADPOOLTRACE.prop.getBoolean(props, false));
    assertEquals(Type.CACHED, ConfigParameter.THREADPOOLTYPE.prop.getThreadpoolType(props, Type.SINGLE));
    // "TRUE" read as true but "yes" reads as false even with a default of true, so a present key
    // never falls back to the default.
    props.put("gw.threadpooltrace", "yes");
    assertFalse(ConfigParameter.THREADPOOLTRACE.prop.getBoolean(props, true));
  }

  @Test
  public void missingEmptyAndNonPositiveValuesAreRefusedNamingTheKey() {
    assertMessage("gw.threadpoolsize cannot be null", () -> ConfigParameter.THREADPOOLSIZE.prop.getInt(props));
    props.put("gw.threadpoolsize", "");
    // An empty string is refused even when a default is passed, so the default covers only an
    // absent key.
    assertMessage("gw.threadpoolsize cannot be empty", () -> ConfigParameter.THREADPOOLSIZE.prop.getInt(props, 3));
    props.put("gw.threadpoolsize", "0");
    assertMessage("gw.threadpoolsize must be greater than zero",
        () -> ConfigParameter.THREADPOOLSIZE.prop.getPositiveInt(props));
  }

  @Test
  public void typeFromStringIgnoresCaseAndRefusesUnknownOrNullNames() {
    assertEquals(Type.FORKJOIN, Type.fromString("ForkJoin"));
    // By this test, COMMONJ is not a name fromString accepts, and null gets the same
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> Type.fromString("COMMONJ"));
    assertThrows(IllegalArgumentException.class, () -> Type.fromString(null));
  }

  /**
   * Checks the exception type and its exact message together.
   */
  private static void assertMessage(String message, org.junit.function.ThrowingRunnable call) {
    assertEquals(message, assertThrows(IllegalArgumentException.class, call).getMessage());
  }
}
