package com.obvatra.pickitall.common.app.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of the components built for one screen.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface Screen {
}
