package com.license.client;

public class LicenseEntry {
}
