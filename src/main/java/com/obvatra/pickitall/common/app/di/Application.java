package com.obvatra.pickitall.common.app.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of the bindings that live as long as the application: one instance each.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface Application {
}
