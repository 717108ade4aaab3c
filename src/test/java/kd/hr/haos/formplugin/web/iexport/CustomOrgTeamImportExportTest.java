/*
 * Runs the team import plugin and the team export plugin through ImportRunner and ExportRunner on
 * custom struct project 10, whose root team is P_ROOT with child P_A01. The tests check the stored
 * rows, the operation chosen per group and the values left in the import context. Current user 2
 * is permitted only on team 101; one test switches to user 3, who has no permitted team.
 */
package kd.hr.haos.formplugin.web.iexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.host.ExportRunner;
import kd.hr.impt.common.host.ImportRunner;

class CustomOrgTeamImportExportTest {
    private static final String TEAM = "haos_cusadminorgteam";
    /**
     * Extra parameters of every import: the number prefix and the custom struct project.
     */
    private static final String EXT = "{\"numberprefix\": \"p\", \"structproject\": 10}";

    @BeforeEach
    void seed() {
        Store.clear();
        Store.seed("haos_customstructproject", "{id: 10, number: 'PRJ', name: 'Project'}");
        Store.seed(TEAM, "[{id: 100, number: 'P_ROOT', name: 'Root', iscurrentversion: true, initstatus: '2', datastatus: '1'},"
                + "{id: 101, number: 'P_A01', name: 'A01', parent: {id: 100}, iscurrentversion: true, initstatus: '2', datastatus: '1'}]");
        Store.seed("haos_customotstruct", "{structproject: 10, isroot: true, iscurrentversion: true, orgteam: {id: 100, number: 'P_ROOT'}}");
        Store.seed("perm_orgteam", "{user: 2, structproject: 10, orgteam: 101}");
        RequestContext.setCurrentUser(2L);
    }

    private static ImportRunner.Result importRows(String type, String... rows) throws Exception {
        StringBuilder json = new StringBuilder();
        for (String row : rows) {
            // Fields are optype, number and parent number. Limit -1 keeps a trailing empty parent
            // field, and such a row is then written without a parent.
            String[] f = row.split(",", -1);
            json.append(json.length() == 0 ? "[" : ",").append("{optype: '").append(f[0]).append("', ").append(TEAM)
                    .append(": {number: '").append(f[1]).append("', name: 'T").append(f[1]).append('\'')
                    .append(f[2].isEmpty() ? "" : ", parent: {number: '" + f[2] + "'}").append("}}");
        }
        return ImportRunner.run(CustomOrgTeamImport.class, TEAM, type, EXT, json.append(']').toString());
    }

    private static DynamicObject stored(String number) {
        // Looks up the exact stored number, so a prefixed number such as P_A01 must be asked for
        // with its prefix.
        List<DynamicObject> rows = Store.load(TEAM, new QFilter("number", "=", number).toArray(), null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    void i1NewTeamsGetStoredWithTheirParents() throws Exception {
        ImportRunner.Result result = importRows("new", "new,A02,A01", "new,A03,A02", "new,A04,X9", "other,A05,");
        assertEquals(Map.of("new", "ot_his_newsave"), result.operations);
        assertTrue(result.errors.isEmpty(), result.errors::toString);
        DynamicObject a02 = stored("A02");
        // Parent number A01 resolves to the existing team P_A01.
        assertEquals("P_A01", a02.getString("parent.number"));
        assertEquals(10L, a02.getLong("structproject.id"));
        // A new team is stored with boid 0.
        assertEquals(0L, a02.getLong("boid"));
        // A03's parent A02 comes from the same import and is linked to the row just stored.
        assertEquals(a02.getLong("id"), stored("A03").getLong("parent.id"));
        // Unknown parent X9 leaves the parent empty without an error, and the row with optype
        // "other" is not stored.
        assertNull(stored("A04").get("parent"));
        assertNull(stored("A05"));
        // The permitted team 101 is recorded in the context.
        assertEquals(101L, result.context.getCustomParams().get("hasPermOrgTeamBoId"));
    }

    @Test
    void i1UserWithoutPermittedTeamsGoesThroughTheRoot() throws Exception {
        RequestContext.setCurrentUser(3L);
        ImportRunner.Result result = importRows("new", "new,A02,A01", "new,A03,A02");
        // With no permitted team, the root's number is recorded and no_perm is set, while parents
        // within the file still resolve.
        assertEquals("P_ROOT", result.context.getCustomParams().get("hasPermOrgNumber"));
        assertEquals(Boolean.TRUE, result.context.getCustomParams().get("no_perm"));
        assertEquals(stored("A02").getLong("id"), stored("A03").getLong("parent.id"));
    }

    @Test
    void i2UpdatesKeepTheirParentAndAreConfirmed() throws Exception {
        ImportRunner.Result result = importRows("update", "update,A01,ROOT");
        // Update rows run an operation that confirms the change without rewriting the store, so
        // the stored name stays A01 rather than TA01.
        assertEquals(Map.of("update", "donothing_ot_confirm_change"), result.operations);
        DynamicObject row = result.groups.get("update")[0];
        assertEquals(101L, row.getLong("id"));
        assertEquals("A01", row.getString("number"));
        // The grouped row carries stored id 101 and parent P_ROOT, with the number as imported,
        // unprefixed.
        assertEquals("P_ROOT", row.getString("parent.number"));
        assertEquals("A01", stored("P_A01").getString("name"));
    }

    @Test
    void i3TeamReferenceDataOnlyForImports() throws Exception {
        Class<CustomOrgTeamImport> plugin = CustomOrgTeamImport.class;
        // Team reference data is loaded only when the flag is true; project data is loaded either
        // way.
        assertEquals(1, ImportRunner.referenceData(plugin, TEAM, List.of("P_A01"), true).size());
        assertTrue(ImportRunner.referenceData(plugin, TEAM, List.of("P_A01"), false).isEmpty());
        assertEquals(1, ImportRunner.referenceData(plugin, "haos_customstructproject", List.of("PRJ"), false).size());
    }

    @Test
    void e1ExportFillsRoleAndPersonCounts() throws Exception {
        Store.seed("haos_cusorgteamrole", "[{orgteam: 101}, {orgteam: 101}, {orgteam: 999}]");
        Store.seed("haos_cusorgteamemp", "{orgteam: {id: 101}}");
        // Counts are per team: two role rows and one employee for 101, none for the root, and the
        // role row of team 999 is ignored. Each exported row starts with its sequence number and
        // holds only the requested fields.
        assertEquals(List.of(Arrays.asList(1, "P_ROOT", 0, 0), Arrays.asList(2, "P_A01", 2, 1)),
                ExportRunner.run(CustomOrgTeamExport.class, TEAM, "number,rolenum,personnum", null));
        assertEquals(List.of(Arrays.asList(1, "P_ROOT", "Root"), Arrays.asList(2, "P_A01", "A01")),
                ExportRunner.run(CustomOrgTeamExport.class, TEAM, "number,name", null));
    }
}
