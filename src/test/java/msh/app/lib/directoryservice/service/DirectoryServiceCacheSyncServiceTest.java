/*
 * Integration tests that start an in-memory LDAP directory, sync it into a database cache and
 * check what the query service reads back. startDirectory gives each test a fresh directory with
 * two users and one group, plus a config that points at it. cache creates the database in a
 * temporary folder and runs the Flyway migrations, then hands the same user, group and domain
 * repositories to both the sync and the query service.
 */
package msh.app.lib.directoryservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.nio.file.Path;
import java.util.List;

import javax.sql.DataSource;

import msh.app.lib.directoryservice.DirectoryServiceCacheDataSourceFactory;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.DirectoryType;
import msh.app.lib.directoryservice.factory.DirectoryServiceFactory;
import msh.app.lib.userattributes.repository.SqliteDomainAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteGroupAttributesRepository;
import msh.app.lib.userattributes.repository.SqliteUserAttributesRepository;
import msh.lib.base.ContextAdapter;

import org.flywaydb.core.Flyway;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryServiceCacheSyncServiceTest {
    private static final String BASE = "dc=example,dc=com";
    private InMemoryDirectoryServer server;
    private DirectoryConfig config = new DirectoryConfig();
    private DirectoryServiceCacheSyncService sync;
    private DirectoryServiceCacheQueryServiceImpl query;

    @BeforeEach
    void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(BASE);
        // These are the bind credentials the config below uses; if they change, every sync fails.
        cfg.addAdditionalBindCredentials("cn=admin", "secret");
        cfg.setMaxSizeLimit(100); // as real servers have one; only the paged search reads past it
        // Port 0 lets the system pick a free port, which is read back through getListenPort, so no
        // fixed port is needed.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(cfg);
        server.add("dn: " + BASE, "objectClass: domain", "dc: example");
        addUser("ann", "Ann@A.org");
        addUser("bob", "bob@b.org");
        // Only ann is a member of the group, and the sync is expected to list members by mail
        // address.
        server.add("dn: cn=staff," + BASE, "objectClass: groupOfNames", "cn: staff", "member: uid=ann," + BASE);
        server.startListening();
        config.setType(DirectoryType.LDAP);
        config.setUrl("ldap://127.0.0.1:" + server.getListenPort());
        config.setBaseDn(BASE);
        config.setBindDn("cn=admin");
        config.setPassword("secret");
    }

    @AfterEach
    void stopDirectory() {
        server.shutDown(true);
    }

    private void addUser(String uid, String mail) throws Exception {
        server.add("dn: uid=" + uid + "," + BASE, "objectClass: inetOrgPerson", "uid: " + uid, "cn: " + uid,
                "sn: " + uid, "mail: " + mail, "userPassword: x");
    }

    private void cache(Path dir) {
        DataSource ds = DirectoryServiceCacheDataSourceFactory.create(dir.resolve("users"));
        // The schema must exist before any repository touches the database.
        Flyway.configure().dataSource(ds).load().migrate();
        ContextAdapter context = new ContextAdapter();
        // The repositories find the DataSource in the context by its class.
        context.put(DataSource.class, ds);
        var users = new SqliteUserAttributesRepository(context);
        var groups = new SqliteGroupAttributesRepository(context);
        var domains = new SqliteDomainAttributesRepository(context);
        // Sync and query share the same repository instances, so what the sync writes is read back
        // without reopening anything.
        sync = new DirectoryServiceCacheSyncService(users, groups, domains);
        query = new DirectoryServiceCacheQueryServiceImpl(users, groups, domains);
    }

    @Test
    void syncFillsCacheAndSecondSyncReplacesIt(@TempDir Path dir) throws Exception {
        cache(dir);
        sync.syncAndPersist(config);
        var user = query.getUsersAttributesList().get(0);
        // The mail keeps its stored case, while the domains checked below come out lowercase.
        assertEquals("Ann@A.org", user.email());
        assertEquals("ann", user.attributes().get("cn"));
        // The password attribute must not reach the cache.
        assertFalse(user.attributes().containsKey("userPassword"));
        // Group members are stored as mail addresses, not as DNs.
        assertEquals(List.of("Ann@A.org"), query.getGroupAttributesList().get(0).members());
        assertEquals(List.of("a.org", "b.org"), query.getDomainAttributesList());

        // Deleting ann and adding cid checks that a second sync replaces the cache instead of
        // merging into it.
        server.delete("uid=ann," + BASE);
        addUser("cid", "cid@c.org");
        sync.syncAndPersist(config);
        assertEquals(List.of("bob@b.org", "cid@c.org"), query.getUsersAttributesList().stream().map(u -> u.email()).toList());
        // The group still names ann's DN, but no user resolves from it any more, so the member
        // list is empty.
        assertEquals(List.of(), query.getGroupAttributesList().get(0).members());
        assertEquals(List.of("b.org", "c.org"), query.getDomainAttributesList());

        // A blank config that points at no directory must leave the previous cache as it was, with
        // two users.
        sync.syncAndPersist(new DirectoryConfig());
        assertEquals(2, query.getUsersAttributesList().size());
    }

    @Test
    void syncReadsEveryUserPastTheServersSizeLimit(@TempDir Path dir) throws Exception {
        // The 250 extra users plus ann and bob exceed the server's size limit of 100, so only a
        // paged search can return all 252.
        for (int i = 0; i < 250; i++) {
            addUser("u" + i, "u" + i + "@c.org");
        }
        cache(dir);
        sync.syncAndPersist(config);
        assertEquals(252, query.getUsersAttributesList().size());
    }

    @Test
    void connectionTestReportsWrongPasswordAndUnreachableDirectory() throws Exception {
        assertTrue(DirectoryServiceFactory.createDirectoryService(config).testConnection().success());

        config.setPassword("wrong");
        var result = DirectoryServiceFactory.createDirectoryService(config).testConnection();
        assertFalse(result.success());
        // 49 is the LDAP result code for invalid credentials, and it is expected somewhere in the
        // message.
        assertTrue(result.message().contains("49"), result.message());

        int port = server.getListenPort();
        // After shutdown the old port has no listener, so the same URL now reaches nothing.
        server.shutDown(true);
        config.setUrl("ldap://127.0.0.1:" + port);
        assertFalse(DirectoryServiceFactory.createDirectoryService(config).testConnection().success());
    }
}
