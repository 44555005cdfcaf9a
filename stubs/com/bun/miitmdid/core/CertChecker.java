// Stand-in for the MSA device-id SDK's CertChecker: empty; its presence marks the 1.1.0 SDK.
package com.bun.miitmdid.core;

public class CertChecker {
}
