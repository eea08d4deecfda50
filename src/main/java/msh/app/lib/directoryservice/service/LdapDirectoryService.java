/*
 * Reads users and groups from an LDAP server through JNDI for the directory cache. One context is
 * opened on first need and reused by every search until close. Users are entries with a mail
 * value, keyed by their full DN, and each public reader wraps a NamingException in an
 * IllegalStateException carrying the cause.
 */
package msh.app.lib.directoryservice.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import lombok.RequiredArgsConstructor;

import msh.app.lib.directoryservice.DirectoryConnectionResult;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.userattributes.GroupAttributes;
import msh.app.lib.userattributes.GroupAttributesList;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
public class LdapDirectoryService implements DirectoryService {
    private static final String USER_FILTER = "(mail=*)";
    private static final String GROUP_FILTER = "(|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames))";
    // below the size limit of common servers, so that every page is read whole
    private static final int PAGE_SIZE = 100;

    private final DirectoryConfig config;
    /**
     * Opened on first use by connect and closed by close.
     */
    private LdapContext ctx;
    // read once per service: the sync asks for the users, then for the groups that name them
    private Map<LdapName, UserAttributes> users;

    @Override
    public DirectoryConnectionResult testConnection() {
        try {
            // Success means the context could be created, including the bind when credentials are
            // set; no search is run.
            connect();
            return new DirectoryConnectionResult(true, "Connection succeeded.");
        } catch (NamingException ex) {
            return new DirectoryConnectionResult(false, "Connection failed: " + ex);
        }
    }

    @Override
    public UsersAttributesList getUsers() {
        try {
            UsersAttributesList list = new UsersAttributesList();
            // Values come in the order the search returned them, since the map is a LinkedHashMap.
            list.addAll(searchUsers().values());
            return list;
        } catch (NamingException ex) {
            throw new IllegalStateException("Cannot read directory users: " + ex, ex);
        }
    }

    @Override
    public GroupAttributesList getGroups() {
        try {
            // members are DNs; only those of users (entries with a mail) are kept, as emails
            Map<LdapName, UserAttributes> users = searchUsers();
            GroupAttributesList list = new GroupAttributesList();
            for (SearchResult r : search(GROUP_FILTER)) {
                List<String> members = new ArrayList<>();
                // Both attributes are read, so a user listed in each appears twice.
                for (String id : new String[] {"member", "uniqueMember"}) {
                    Attribute a = r.getAttributes().get(id);
                    for (Object dn : a == null ? List.of() : Collections.list(a.getAll())) {
                        // DNs are compared as LdapName keys, not as raw text; a DN that does not
                        // parse throws InvalidNameException, a NamingException.
                        UserAttributes u = users.get(new LdapName(dn.toString()));
                        if (u != null) {
                            members.add(u.email());
                        }
                    }
                }
                // The group's name is its first cn value.
                list.add(new GroupAttributes((String) r.getAttributes().get("cn").get(), members));
            }
            return list;
        } catch (NamingException ex) {
            throw new IllegalStateException("Cannot read directory groups: " + ex, ex);
        }
    }

    @Override
    public void close() {
        try {
            if (ctx != null) {
                ctx.close();
            }
        } catch (NamingException ignored) {
            // nothing left to release
        }
    }

    private Map<LdapName, UserAttributes> searchUsers() throws NamingException {
        // Later calls return the same map, so one service sees one snapshot of the users.
        if (users != null) {
            return users;
        }
        users = new LinkedHashMap<>();
        for (SearchResult r : search(USER_FILTER)) {
            Map<String, String> attributes = new TreeMap<>();
            for (Attribute a : Collections.list(r.getAttributes().getAll())) {
                // binary values (passwords, photos) are left out
                List<String> values = Collections.list(a.getAll()).stream()
                        .filter(String.class::isInstance).map(String.class::cast).toList();
                if (!values.isEmpty()) {
                    attributes.put(a.getID(), String.join(",", values));
                }
            }
            // The email is the first mail value only.
            String email = (String) r.getAttributes().get("mail").get();
            // The full DN is the key, so a later entry with the same DN replaces the earlier one.
            users.put(new LdapName(r.getNameInNamespace()), new UserAttributes(email, attributes));
        }
        return users;
    }

    /** Every entry, page by page; an error (a size limit, a dropped connection) is thrown, not swallowed. */
    private List<SearchResult> search(String filter) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        LdapContext context = connect();
        List<SearchResult> results = new ArrayList<>();
        // A null cookie asks for the first page.
        byte[] cookie = null;
        do {
            try {
                // NONCRITICAL lets a server without paging answer the search in one go.
                context.setRequestControls(new Control[] {new PagedResultsControl(PAGE_SIZE, cookie, Control.NONCRITICAL)});
            } catch (IOException ex) {
                // The control's encoding error becomes a NamingException with the cause kept, so
                // callers catch one type.
                throw (NamingException) new NamingException("Cannot page the search: " + ex).initCause(ex);
            }
            NamingEnumeration<SearchResult> page = context.search(config.getBaseDn(), filter, controls);
            while (page.hasMore()) {
                results.add(page.next());
            }
            // Reset each round, so a response without a paging control ends the loop after this
            // page; with 250 entries at 100 per page, three requests are made and the third
            // returns an empty cookie.
            cookie = null;
            for (Control c : Objects.requireNonNullElse(context.getResponseControls(), new Control[0])) {
                if (c instanceof PagedResultsResponseControl paged) {
                    cookie = paged.getCookie();
                }
            }
        } while (cookie != null && cookie.length > 0);
        return results;
    }

    private LdapContext connect() throws NamingException {
        if (ctx == null) {
            Hashtable<String, String> env = new Hashtable<>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, config.getUrl());
            // Gives up connecting after 10 seconds.
            env.put("com.sun.jndi.ldap.connect.timeout", "10000");
            // Credentials are set only with a non-blank bind DN; without them the bind is
            // anonymous, and a null password is sent as an empty one.
            if (StringUtils.isNotBlank(config.getBindDn())) {
                env.put(Context.SECURITY_PRINCIPAL, config.getBindDn());
                env.put(Context.SECURITY_CREDENTIALS, Objects.toString(config.getPassword(), ""));
            }
            ctx = new InitialLdapContext(env, null);
        }
        return ctx;
    }
}
