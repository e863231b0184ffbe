/*
 * Run standalone through main; writes the ORMLite table configuration file ormlite_config.txt.
 */
package com.meldaro.kidsshell.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

/**
 * Generates the ORMLite config file.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static void main(String[] args) throws Exception{
        writeConfigFile("ormlite_config.txt");
    }
}
