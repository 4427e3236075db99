package com.license.client;

public class LicenseInfo {
}
