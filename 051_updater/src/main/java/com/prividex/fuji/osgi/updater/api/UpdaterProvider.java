package com.prividex.fuji.osgi.updater.api;

import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A provider of updates.
 * Interface is used with generics to enable co- and contravariance.
 * We use this mechanism to annotate the subtypes of UpdateItemSpecification in the
 * subclasses of UpdaterProvider.
 * @param <P> "Me", the concrete subclass, whose type will also be used for the type of the UpdateItemSpecification
 * @param <S> The concrete subclass of {@link UpdateItemSpecification} owned by {@code P}
 */
public interface UpdaterProvider<P extends UpdaterProvider<P, S>, S extends UpdaterProvider.UpdateItemSpecification<P, S>> {

    /**
     * Get information about updates.
     * It's likely that {@link #updateItem(UpdateItemSpecification)} will be called after evaluating
     * the return value of this method.
     * A failure to contact the provider is considered an error, as
     * a failure to retrieve information could lead a user to believe that everything was up-to-date.
     * In contrast, an actual error to perform the update will be communicated on {@link #updateItem(UpdateItemSpecification)}.
     * The result of this method (or the absence of an error) does not guarantee that the update will succeed.
     */
    List<S> getUpdateItems() throws IOException;

    /**
     * Update the item described by given spec. If a spec should be updated, but is no longer known to the provider (item status is no longer {@link ItemStatus#UPDATE_AVAILABLE}), do nothing.
     * An error in updating the item should never lead to an error being thrown.
     * Implementation should make sure that it does not throw errors, even if it is not certain *how* they could occur.
     * @param updateSpecification description of what to update. This must have been created by this provider. Only items with status {@link ItemStatus#UPDATE_AVAILABLE} should be updated.
     * @return status of updating the item. If the item has not been updated, but was requested to be updated (even if the request made no sense), this must be {@link ItemStatus#UPDATE_FAILED} or {@link ItemStatus#UPDATE_SUCCESS}
     */
    ItemStatus updateItem(S updateSpecification);

    public enum ItemStatus {
        UNKNOWN,
        NO_UPDATES,
        UPDATE_AVAILABLE,
        UPDATING,
        UPDATE_FAILED,
        UPDATE_SUCCESS
    }

    /**
     * Description of an updatable item with its versions and related changelog.
     * The changelog is split at its version headings.
     */
    interface UpdateItemSpecification<P extends UpdaterProvider<P, S>, S extends UpdateItemSpecification<P, S>> {

        /**
         * Matches heading lines such as "V1.2 / date"; the version group captures everything
         * before " / ".
         */
        Pattern CHANGE_LOG_HEADER_PATTERN = Pattern.compile("^V(?<version>.+) / (?<date>.*)$");

        /**
         * Name of this item
         */
        String getNameKey();

        /**
         * Current version
         */
        Version getCurrentVersion();

        /**
         * Version that would be installed
         */
        Version getLatestVersion();

        /**
         * Status of ths upgrade item. See {@link ItemStatus}
         */
        ItemStatus getStatus();

        String getChangeLog();

        UpdaterProvider<P,S> getProvider();

        /**
         * If true, you'll need to close the app after installation!
         */
        default boolean requiresClosingApplication() {
            return false;
        }

        /**
         * Keeps the lines before the first heading whose version is not newer than the current
         * one; with no such heading, the whole log is returned.
         */
        default String getTruncatedChangeLog() {
            if (null == getChangeLog()) {
                return null;
            }
            String[] lines = getChangeLog().split("\n");
            int currentVersionChangelog = lines.length;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                Matcher matcher = CHANGE_LOG_HEADER_PATTERN.matcher(line);
                // keep only the entries newer than the current version
                if (matcher.matches() && new Version(matcher.group("version"), null).compareTo(getCurrentVersion()) <= 0) {
                    currentVersionChangelog = i;
                    break;
                }
            }
            return Arrays.stream(lines).limit(currentVersionChangelog).collect(Collectors.joining("\n"));
        }
    }


    /**
     * Ordering and comparison use only the version string; buildTime is ignored.
     */
    class Version implements Comparable<Version> {

        public static final Comparator<String> STRING_COMPARATOR = String::compareTo;

        /**
         * Version string which will be displayed to user: e. g. "v1.0".
         */
        private final String version;

        /**
         * If available, the time when this version was built.
         */
        private final Instant buildTime;

        public Version(String version, Instant buildTime) {
            this.version = version;
            this.buildTime = buildTime;
        }

        public Instant buildTime() {
            return buildTime;
        }

        public String version() {
            return version;
        }

        @Override
        public int compareTo(Version o) {
            return compareVersionStrings(version, o.version);
        }

        /**
         * Compares runs of digits numerically and all other runs as strings.
         */
        private static int compareVersionStrings(String a, String b) {
            String split = "(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)";
            String[] pa = a.split(split);
            String[] pb = b.split(split);
            for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
                int c;
                if (pa[i].matches("\\d+") && pb[i].matches("\\d+")) {
                    String x = pa[i].replaceFirst("^0+(?=.)", "");
                    String y = pb[i].replaceFirst("^0+(?=.)", "");
                    c = x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
                } else {
                    c = STRING_COMPARATOR.compare(pa[i], pb[i]);
                }
                if (c != 0) {
                    return c;
                }
            }
            int c = Integer.compare(pa.length, pb.length);
            return c != 0 ? c : STRING_COMPARATOR.compare(a, b);
        }

        @Override
        public String toString() {
            return version();
        }
    }


}
