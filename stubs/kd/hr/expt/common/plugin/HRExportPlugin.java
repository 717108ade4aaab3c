/* Stand-in for the host platform (kd.hr.expt): written from the product's calls, not the real platform. */
package kd.hr.expt.common.plugin;

/** The hooks of an HR export; each does nothing unless overridden. */
public interface HRExportPlugin {
    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }
}
