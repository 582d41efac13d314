/*
 * Stand-in for the outside SDK's native library "PassGuard". LPFragmentActivity loads it when its
 * class loads; the field in stubs/java/cn/passguard/PassGuardEdit.java needs nothing from it, so
 * the library is empty. The build compiles it into target/native/libPassGuard.so.
 */
