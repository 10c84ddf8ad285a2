/*
 * Exercises the core utility classes through JUnit tests: AES round trips, MD5 hex digests, saving
 * properties to a local file, loading classpath resources with and without caching, and copying
 * fields between beans by reflection. Person and PersonView share the parent Base, so each bean
 * test can tell whether inherited fields are copied. The person helper always sets the inherited
 * city, so a null city in a result means the parent field was skipped. The only state the tests
 * share is the properties file written under the working directory, which its own test deletes
 * afterwards.
 */
package top.blog.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.util.StreamUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.util.AesUtil;
import top.blog.core.util.LocalFile;
import top.blog.core.util.Md5Util;
import top.blog.core.util.ResourcesLoaderUtil;
import top.blog.core.util.field.BeanConversionUtil;
import top.blog.core.util.field.FieldConversionUtil;

class UtilTest extends ConsumerTest {

    /**
     * Parent of both bean types, so its city field shows whether a copy reaches inherited fields.
     */
    @Data
    public static class Base {
        private String city;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Person extends Base {
        private Integer id;
        private String name;
        private String nick;
    }

    /**
     * Shares id and name with Person but has title instead of nick, so title only gets a value
     * through an explicit mapping.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class PersonView extends Base {
        private Integer id;
        private String name;
        private String title;
    }

    /**
     * Builds a fixture whose city is always filled in, so a null city in a copy shows that the
     * parent class was skipped.
     */
    private static Person person(int id, String name, String nick) {
        Person person = new Person();
        person.setId(id);
        person.setName(name);
        person.setNick(nick);
        person.setCity("城");
        return person;
    }

    @Test
    void aesRoundTripsWithTheConfiguredOrAGivenKey() throws Exception {
        BuilderCoreProperties.Config.Aes aes = BuilderCoreProperties.getInstance().getConfig().getAes();
        String cipher = AesUtil.encrypt("蛙鸣");
        // The one-argument encrypt must match encryption with the configured key and IV, so it
        // uses those defaults and gives the same ciphertext for the same input.
        assertEquals(AesUtil.encrypt("蛙鸣", aes.getDefaultKey(), aes.getIvParameter()), cipher);
        assertEquals("蛙鸣", AesUtil.decrypt(cipher));
        String given = AesUtil.encrypt("蛙鸣", "0123456789abcdef", "fedcba9876543210");
        assertEquals("蛙鸣", AesUtil.decrypt(given, "0123456789abcdef", "fedcba9876543210"));
        // A wrong key may either throw or return garbled text; both count as failure because an
        // exception leaves wrong null, which is still not equal to the plain text.
        String wrong;
        try {
            wrong = AesUtil.decrypt(given, "0123456789abcdeX", "fedcba9876543210");
        } catch (Exception e) {
            wrong = null;
        }
        assertNotEquals("蛙鸣", wrong);
        // A newly constructed properties object has no key or IV, so the values used above come
        // from the shared instance and not from constructor defaults.
        BuilderCoreProperties.Config.Aes unset = new BuilderCoreProperties().getConfig().getAes();
        assertNull(unset.getDefaultKey());
        assertNull(unset.getIvParameter());
    }

    @Test
    void md5GivesTheHexOfPlainAndSaltedText() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getEncryptionStr("abc"));
        assertEquals("25263852696e7f7189c5678dbf69484a", Md5Util.getTokenEncryption("abcd"));
        // A 70-character input still gives 32 hex characters, so the digest length does not depend
        // on the input length.
        assertEquals(32, Md5Util.getTokenEncryption(String.join("", Collections.nCopies(70, "a"))).length());
    }

    @Test
    void localFileWritesAndReadsProperties() {
        LocalFile.newInstance().setProperty("key", "值").write("util-test");
        try {
            // A new instance reads the value back, so it must come from the file on disk and not
            // from memory.
            assertEquals("值", LocalFile.newInstance().read("util-test").getProperty("key"));
        } finally {
            // Deleting in finally removes the file even when the assertion fails.
            new File(System.getProperty("user.dir"), ".configFile/util-test.properties").delete();
        }
    }

    @Test
    void resourcesLoadAsStreamAndBeanAndCacheTheBean() throws Exception {
        try (InputStream stream = ResourcesLoaderUtil.getResources("util/person.json")) {
            assertEquals("{\"name\":\"蛙\",\"nick\":\"小蛙\",\"id\":3}", StreamUtils.copyToString(stream, StandardCharsets.UTF_8).trim());
        }
        assertEquals("小蛙", ResourcesLoaderUtil.getJsonResources("util/person.json", Person.class).getNick());
        // The plain loader builds a new object on every call, while the caching loader returns the
        // same instance each time.
        assertNotSame(ResourcesLoaderUtil.getJsonResources("util/person.json", Person.class), ResourcesLoaderUtil.getJsonResources("util/person.json", Person.class));
        assertSame(ResourcesLoaderUtil.getJsonCacheResources("util/person.json", Person.class), ResourcesLoaderUtil.getJsonCacheResources("util/person.json", Person.class));
    }

    @Test
    void beansCopySameNamedNonNullFieldsAndSuperFormsTheParents() throws Exception {
        PersonView view = BeanConversionUtil.toBean(new PersonView(), person(1, "蛙", "小蛙"));
        assertEquals(1, view.getId());
        // A plain copy fills only the fields declared on the class itself, so the inherited city
        // stays null.
        assertNull(view.getCity());
        // Sources are applied in order and only non-null values are copied: the second source's id
        // 2 replaces 1, and its null name leaves the first source's name in place.
        PersonView merged = BeanConversionUtil.toBeans(new PersonView(), person(1, "蛙", null), person(2, null, null));
        assertEquals(2, merged.getId());
        assertEquals("蛙", merged.getName());
        assertEquals("城", BeanConversionUtil.toSuperBean(new PersonView(), person(1, "蛙", null)).getCity());
        List<Person> people = Arrays.asList(person(1, "蛙", null), person(2, "蟾", null));
        assertEquals("蟾", BeanConversionUtil.toBeanList(PersonView.class, people).get(1).getName());
        assertNull(BeanConversionUtil.toBeanList(PersonView.class, people).get(1).getCity());
        // The super variants also copy fields declared on parent classes, so city arrives as well.
        assertEquals("城", BeanConversionUtil.toSpuerBeanList(PersonView.class, people).get(1).getCity());
    }

    @Test
    void listenerFormsAssignAndNullNamedFields() throws Exception {
        Person source = person(1, "蛙", "小蛙");
        // setField copies nick into the differently named title, and setNullField clears name even
        // though the source has one.
        PersonView view = BeanConversionUtil.<PersonView, Person>toBean(new PersonView(), source,
                build -> build.setField(PersonView::getTitle, Person::getNick).setNullField(PersonView::getName));
        assertEquals("小蛙", view.getTitle());
        assertNull(view.getName());
        assertNull(view.getCity());
        PersonView superView = BeanConversionUtil.<PersonView, Person>toSuperBean(new PersonView(), source,
                build -> build.setField(PersonView::getTitle, Person::getNick));
        assertEquals("城", superView.getCity());
        assertEquals("小蛙", superView.getTitle());
        List<Person> people = Arrays.asList(source);
        assertEquals("小蛙", BeanConversionUtil.<PersonView, Person>toBeanList(PersonView.class, people,
                build -> build.setField(PersonView::getTitle, Person::getNick)).get(0).getTitle());
        // setNullField still clears the inherited city in a super copy, while name is copied as
        // usual.
        PersonView superListed = BeanConversionUtil.<PersonView, Person>toSuperBeanList(PersonView.class, people,
                build -> build.setNullField(PersonView::getCity)).get(0);
        assertNull(superListed.getCity());
        assertEquals("蛙", superListed.getName());
    }

    @Test
    void fieldConversionFillsEachOriginFromTheMatchingTarget() throws Exception {
        // The id is set to null afterwards because the helper takes a primitive int.
        Person noId = person(0, "无", null);
        noId.setId(null);
        List<Person> origins = Arrays.asList(person(1, "蛙", null), noId, person(2, "蟾", null));
        PersonView target = new PersonView();
        target.setId(2);
        target.setTitle("二号");
        // Each origin is matched to a target with an equal id and takes its nick from that
        // target's title: id 1 has no match and the null id matches nothing, so only the origin
        // with id 2 gets its nick filled in.
        FieldConversionUtil.newInstance(origins, Arrays.asList(target))
                .setMethodField(Person::getId, PersonView::getId)
                .setValueField(Person::getNick, PersonView::getTitle)
                .build();
        assertNull(origins.get(0).getNick());
        assertNull(origins.get(1).getNick());
        assertEquals("二号", origins.get(2).getNick());
    }
}
