package com.prinevo.infra.apm.apis

/**
 * Lists the frontends an error wrapper can be attached to.
 */
enum class APMPlatform(val platformName: String = "") {
    H5("h5"),
    FLUTTER("flutter"),
    REACT_NATIVE("react-native");
}
