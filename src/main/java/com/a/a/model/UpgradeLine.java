/*
 * Parses an UPGRADE record into named fields and applies upgrades to a list of features. For each
 * upgrade, applyUpgrades gathers features with the same name whose version does not compare below
 * the upgrade's from version. When there are several, it narrows them to those with identical raw
 * text and then to the nearest one above the upgrade by line index. It then subtracts the upgrade
 * count from that feature's count, removing the feature when nothing is left.
 */
package com.a.a.model;

import com.license.client.LicenseSession;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public final class UpgradeLine extends Feature
{
    // constructor
  // fields: UPGRADE name vendor from_version version expiration count code
  public UpgradeLine(LicenseLineReader lineReader, LicenseFile licenseFile, LicenseSession session)
  {
    // list of the parameters to return in Feature
    ArrayList fields = new ArrayList();
    fields.add(0, "Keyword");
    fields.add(1, "Name");
    fields.add(2, "Vendor");
    fields.add(3, "FromVersion");
    fields.add(4, "Version");
    fields.add(5, "Expiration");
    fields.add(6, "Count");
    fields.add(7, "Code");


    fields.add(8, "VENDOR_STRING");
    fields.add(9, "HOSTID");

    // The 7 matches the seven positional fields that LicenseLine.findNextParameter allows for a
    // line starting with UPGRADE; VENDOR_STRING and HOSTID name the values after them.
    parseFields(lineReader, licenseFile, session, 7, fields, keywords);
  }


    public static void applyUpgrades(LinkedList licenseList, LinkedList upgrades)
    {

        if(licenseList == null || licenseList.size() <= 0)
            return;
        if(upgrades ==  null || upgrades.size() <= 0)
            return;

        for(ListIterator itr = upgrades.listIterator(0); itr.hasNext();)
        {
            UpgradeLine upgrade = (UpgradeLine)itr.next();
            Feature line = null;
            if(licenseList != null && licenseList.size() > 0 && upgrade != null)
            {
                LinkedList sameNameList = new LinkedList();
                for(ListIterator itr2 = licenseList.listIterator(0); itr2.hasNext();)
                {
                    Feature fline = (Feature)itr2.next();
                    // Only features with the same name and a version at or above the upgrade's
                    // from version are candidates, so an upgrade never lowers an older feature.
                    if(upgrade.getFeatureName().equals(fline.getFeatureName()) && upgrade.fromVersion.compareTo(fline.version) <= 0)
                        sameNameList.add(fline);
                }

                if(sameNameList.size() > 0)
                {
                    // With several candidates, those whose raw text equals the upgrade's come
                    // first; if none match, the first candidate in list order is used.
                    if(sameNameList.size() != 1)
                    {
                        LinkedList upgradeList = findMatchingEntries(sameNameList, upgrade);
                        if(upgradeList != null)
                        {
                            if(upgradeList.size() == 1)
                                line = (Feature)upgradeList.getFirst();
                            else
                                line = findClosestEntry(upgradeList, upgrade);
                        }
                        else
                            line = (Feature)sameNameList.getFirst();
                    } else
                    {
                        line = (Feature)sameNameList.getFirst();
                    }
                }
            }
            if(line != null)
                if(line.count != 0 || upgrade.count != 0)
                {
                    int new_count = line.count - upgrade.count;
                    // has >= to count in upgrade line
                    if(new_count <= 0)
                        // remove the feature when the upgrade equals count
                         licenseList.remove(line);
                    else
                        line.count = new_count;
                } else
                {
                    licenseList.add(line);
                }
        }
    }

    private static LinkedList findMatchingEntries(LinkedList upgradeList, UpgradeLine u)
    {
        LinkedList list = new LinkedList();
        ListIterator fl;
        for(fl = upgradeList.listIterator(0); fl.hasNext();)
        {
            Feature f = (Feature)fl.next();
            // A null raw text on the upgrade matches nothing, so the method returns null and the
            // caller falls back to the first candidate.
            if(u.rawLine != null && u.rawLine.equals(f.rawLine))
                list.add(f);
        }
        if(list.size() > 0)
            return list;
        return null;
    }

    // the entry with the smallest positive line distance before the upgrade
    private static Feature findClosestEntry(LinkedList upgradeList, UpgradeLine u)
    {
        int index = 1000000;
        int closestDistance = 1000000;
        for(int i = 0; i < upgradeList.size(); i++)
        {
            Feature ll = (Feature)upgradeList.get(i);
            // The upgrade at index 20 and entries at 5 and 12 give distances 15 and 8, so the
            // entry at 12 wins; an entry at 25 gives -5 and is skipped.
            int newIndex = u.lineIndex - ll.lineIndex;
            if(newIndex > 0 && newIndex < closestDistance)
            {
                closestDistance = newIndex;
                index = i;
            }
        }
        return (Feature)upgradeList.get(index);
    }


    @Override
    public final String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("UPGRADE ");

    sb.append(getFeatureName() + " ");
    sb.append(getVendor() + " ");
    sb.append(getFromVersion() + " ");

    // Prints the three UPGRADE fields that are not inherited, then the fields that formatFields
    // renders.
    return new String(sb) + formatFields();
  }

}
