/*
 * Declares a BaseActivity subclass with no members of its own.
 */
package com.obvetro.socialgram.ui;

public class InputNumActivity extends BaseActivity {
}
