// Stand-in for EMI's EmiEntrypoint annotation: marks a plugin class (EmiStandIn is handed plugins directly).
package dev.emi.emi.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EmiEntrypoint {}
