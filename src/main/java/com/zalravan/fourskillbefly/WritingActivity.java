// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly;
public class WritingActivity extends BaseActivity {}
