/*
 * Checks the JavaScript that CreateAjax generates for a class registered under a servlet name.
 * Rows are fetched by page from the servlet name joined with the class name. The table lists only
 * @Crud fields, while the create and edit forms and posts cover every instance field. Each test
 * rebuilds the script through one helper, so registration precedes the lookup, and a class never
 * registered yields null.
 */
package nortaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreateAjaxTest {

    public static class Cliente {
        /**
         * Static, so the tests expect it to stay out of the generated forms and posts.
         */
        private static final long serialVersionUID = 1L;
        @Crud(label = "Nome completo")
        private String nome;
        @Crud
        private Integer idade;
        private String senha;
    }

    public static class NuncaIniciada {
        @Crud
        private String nome;
    }

    /**
     * Sets the servlet name before registering the class, then looks the script up by simple class
     * name; 'painelCliente' joins the two.
     */
    private static String script() {
        CreateAjax.initServletName("painel");
        CreateAjax.initClass(Cliente.class);
        return CreateAjax.getItemAjaxJavascript("Cliente");
    }

    @Test
    public void scriptLoadsRowsFromTheServletOfTheClass() {
        String script = script();

        assertTrue(script.contains("url: url + 'painelCliente',\n            data: {page: page}"));
        assertTrue(script.contains("Math.ceil(data.total / " + CreateAjax.totalPorPagina + ")"));
        assertTrue(script.contains("visiblePages: total_page,"));
    }

    @Test
    public void tableShowsOnlyCrudFieldsUnderTheirLabelOrName() {
        String script = script();

        assertTrue(script.contains("'<th> Nome completo </th>'"));
        assertTrue(script.contains("'<th> idade </th>'"));
        assertFalse(script.contains("<th> senha </th>"));
        assertTrue(script.contains("'<td>' + escapeHtml(value.nome) + '</td>'"));
        assertTrue(script.contains("'<td>' + escapeHtml(value.idade) + '</td>'"));
        assertFalse(script.contains("value.senha"));
    }

    @Test
    public void formsAndPostsCoverEveryInstanceField() {
        String script = script();

        assertFalse(script.contains("serialVersionUID"));

        for (String modal : new String[] {"#create-item", "#edit-item"}) {
            assertTrue(script.contains("var senha = $(\"" + modal + "\").find(\"input[name='senha']\").val();"));
        }
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one counts
        // occurrences: one input per modal, two in all.
        assertEquals(2, script.split("<input type=\"text\" name=\"senha\"", -1).length - 1);
        // The regex allows an optional space after the brace so one pattern matches both the
        // create and edit posts.
        assertEquals(2, script.split("data: \\{ ?nome: nome, idade: idade, senha: senha\\}", -1).length - 1);
        assertTrue(script.contains("var senha = dataCon[index].senha;"));
    }

    @Test
    public void classNotInitialisedHasNoScript() {
        assertNull(CreateAjax.getItemAjaxJavascript(NuncaIniciada.class.getSimpleName()));
    }
}
