/*
 * Checks RestMapUtil, which builds a parameter map from a servlet request or from given maps and
 * then runs a callback like RestBuilder. The first test covers required keys, typed keys with a
 * default, and copying headers into the map. The second covers merging a second map under prefixed
 * keys.
 */
package top.blog.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import top.blog.core.restfulBody.Bean.RestBean;
import top.blog.core.restfulBody.util.RestMapUtil;

class RestMapUtilTest extends ConsumerTest {

    @Test
    @SuppressWarnings("unchecked")
    void requestParametersAreCheckedByKeyTypeAndHeader() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("a", "1");
        request.addParameter("b", "");
        request.addHeader("token", "t");
        // key(String[]) requires "a". key(Object[][]) checks "a" as a String and gives "c" an
        // Integer type with the default "null". The two header flags bring the token header into
        // the map.
        RestBean<Object> answer = RestMapUtil.init(request).key(new String[]{"a"})
                .key(new Object[][]{{"a", String.class}, {"c", Integer.class, "null"}})
                .setCheckHeader(true).setSplitHeader(true).build(map -> map);
        assertEquals(200, answer.getCode(), answer.getMessage());
        Map<String, Object> map = (Map<String, Object>) answer.getData();
        assertEquals("1", map.get("a"));
        // "b" was sent empty and is left out of the map.
        assertFalse(map.containsKey("b"));
        assertEquals("t", map.get("token"));

        // The failing cases each answer 13000: "b" is required but empty, "1" is not accepted
        // where Integer is declared, and "c" is absent with no default. The last request has no
        // header while the header check is on.
        assertEquals(13000, RestMapUtil.init(request).key(new String[]{"a", "b"}).build(m -> m).getCode());
        assertEquals(13000, RestMapUtil.init(request).key(new Object[][]{{"a", Integer.class}}).build(m -> m).getCode());
        assertEquals(13000, RestMapUtil.init(request).key(new Object[][]{{"c", String.class}}).build(m -> m).getCode());
        assertEquals(13000, RestMapUtil.init(new MockHttpServletRequest()).setCheckHeader(true).build(m -> m).getCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    void initAddsPrefixedValues() {
        Map<String, Object> base = new HashMap<>();
        base.put("id", 1);
        Map<String, Object> values = new HashMap<>();
        values.put("id", 2);
        // Entries from the second map arrive under an "R_" prefix, so its id 2 does not overwrite
        // the base id 1.
        Map<String, Object> map = (Map<String, Object>) RestMapUtil.init(base, values).build(m -> m).getData();
        assertEquals(1, map.get("id"));
        assertEquals(2, map.get("R_id"));
    }
}
