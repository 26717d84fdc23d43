/*
 * Generates, for each entity class, a jQuery script that builds a paginated CRUD table and create
 * and edit modal forms by reflecting over the class's fields. initClass must run first. It records
 * the @Crud-annotated fields as table columns in the static fields map, then builds the script
 * once and caches it in content under the simple class name, which getItemAjaxJavascript returns
 * later. createManageRow assembles the script from the helper generators. Table columns come from
 * annotated fields, while forms and POST data cover every non-static declared field. The values of
 * servletName and totalPorPagina are copied into the text when initClass runs.
 */
package nortaren;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CreateAjax {

    /**
     * Rows per page assumed by the generated pager, which divides data.total by this value: 23
     * items give Math.ceil(23 / 10) = 3 pages. It has to agree with how many rows the servlet
     * returns per page.
     */
    public static int totalPorPagina = 10;

    /**
     * Column list per entity class, filled by initClass and read back by createManageRow and
     * createHeadTable; a class never passed to initClass has no entry.
     */
    private static HashMap<Class, CrudType[]> fields = new HashMap<>();
    /**
     * Generated script cache keyed by simple class name, so two classes with the same simple name
     * in different packages overwrite each other.
     */
    private static HashMap<String, String> content = new HashMap<>();

    /**
     * Prefix of the AJAX endpoint: the script requests url + servletName + simple class name, so
     * 'acesso' + 'Cliente' gives 'acessoCliente'.
     */
    private static String servletName = "acesso";

    /**
     * Caso a criação do Servlet não seja manual deve-se informar o nome para ser concatenado com a conexão Ajax.
     */
    public static void initServletName(String name) {
        // Only scripts generated by later initClass calls see the new name, because the name is
        // copied into the text at generation time.
        servletName = name;
    }

    public static void initClass(Class classe) {

        ArrayList<CrudType> campos = new ArrayList<>();

        // Only fields carrying @Crud become table columns, in getDeclaredFields order; an empty
        // label falls back to the field name.
        for (Field field : classe.getDeclaredFields()) {
            CrudType type = new CrudType();

            if (field.getAnnotationsByType(Crud.class).length > 0) {
                
                type.campo = field.getName();
                
                if (field.getAnnotationsByType(Crud.class)[0].label().isEmpty()) {
                    type.label = field.getName();
                }
                else
                    type.label = (field.getAnnotationsByType(Crud.class)[0].label() );

                campos.add(type);
            }

        }
        
        // Must be stored before the next line, because the generators read the column list back
        // from this map; otherwise fields.get returns null inside createManageRow.
        fields.put(classe, campos.toArray(new CrudType[0]));
        
        content.put(classe.getSimpleName(), initItemAjaxJavascript(classe));
        
    }

    /**
     * Retorna o HTML com os elementos AJAX em javascript.
     */
    public static String getItemAjaxJavascript(String classe) {
        // Returns null for a name never passed through initClass.
        return content.get(classe);
    }

    public static String initItemAjaxJavascript(Class classe) {

        return createManageRow(classe);

    }

    private static String createManageRow(Class classe) {

        // The script runs on document ready: it declares the shared paging state, renders the
        // header and both forms, then loads the first page.
        StringBuilder str = new StringBuilder("$(document).ready(function () { \n");

        str.append(" var page = 1;\n");
        str.append(" var current_page = 1;\n");
        str.append(" var total_page = 0;\n");
        str.append(" var is_ajax_fire = 0;\n");
        // dataCon holds the rows of the page on screen; the edit handler looks up a record by its
        // row position in it.
        str.append("  var dataCon; \n");

        // These calls come before the function declarations in the text, which works because
        // JavaScript hoists function declarations within the ready callback.
        str.append("  createHeadTable(); \n");
        str.append(" createForm();\n");
        str.append(" createEditForm();\n");
        str.append(" manageData(); \n");
        // Next come manageData, which loads page 1, sizes the twbsPagination pager from data.total
        // and renders the rows, and getPageData, which only re-renders the rows of the current
        // page. onPageClick refetches only once is_ajax_fire is 1, which manageData sets after its
        // first render, so a click reported while the pager is being set up sends no second
        // request. Both expect the {data: [...], total: n} shape from CreateJson.getData and a
        // page-level url variable.
        str.append(" \n");

        /* Retorna todos os itens */
        str.append("function manageData() {\n\n"
                + "        $.ajax({\n"
                + "            dataType: 'json',\n"
                + "            url: url + '" + servletName + classe.getSimpleName() + "',\n"
                + "            data: {page: page}\n"
                + "        }).done(function (data) {\n"
                + "            total_page = Math.ceil(data.total / " + totalPorPagina + ");\n"
                + "            current_page = page;\n"
                + "            $('#pagination').twbsPagination({\n"
                + "                totalPages: total_page,\n"
                + "                visiblePages: total_page,\n"
                + "                onPageClick: function (event, pageL) {\n"
                + "                    page = pageL;\n"
                + "                    if (is_ajax_fire != 0) {\n"
                + "                        getPageData();\n"
                + "                    }\n"
                + "                }\n"
                + "            });\n"
                + "\n"
                + "            manageRow(data.data);\n"
                + "            is_ajax_fire = 1;\n"
                + "        });\n"
                + "    }\n\n");

        /* Retorna os Itens de uma página */
        str.append("function getPageData() {\n"
                + "        $.ajax({\n"
                + "            dataType: 'json',\n"
                + "            url: url + '" + servletName + classe.getSimpleName() + "',\n"
                + "            \n"
                + "            data: {page: page}\n"
                + "        }).done(function (data) {\n"
                + "            manageRow(data.data);\n"
                + "        });\n"
                + "    }\n\n");
        // Every cell value passes through escapeHtml, so values render as text, not markup; & is
        // replaced first so the entities added afterwards are not escaped again.
        str.append("    function escapeHtml(value) {\n"
                + "        return String(value).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/\"/g, '&quot;').replace(/'/g, '&#39;');\n"
                + "    }\n\n");
        /* Complemento à função acima com os criação da linha */
        str.append(
                "    function manageRow(data) {\n"
                + "\n"
                + "        dataCon = data;\n"
                + "        var rows = '';\n"
                + "        var i=0;\n"
                + "        $.each(data, function (key, value) {\n"
                + "            rows = rows + '<tr>';\n");

        // One cell per annotated field, in the same order as the header cells from
        // createHeadTable, reading the JSON property named after the field.
        for (CrudType field : fields.get(classe)) {

            str.append("rows = rows + '<td>' + escapeHtml(value."+field.campo +") + '</td>';\n");

        }

        // data-id holds the row's position within the current page (0, 1, 2 ...), not a record
        // key; the edit handler uses it as an index into dataCon.
        str.append(
                 "            rows = rows + '<td data-id=\"' + i++ + '\">';\n"
                + "            rows = rows + '<button data-toggle=\"modal\" data-target=\"#edit-item\" class=\"btn btn-primary edit-item\">Editar</button> ';\n"
                + "            rows = rows + '<button class=\"btn btn-danger remove-item\">Deletar</button>';\n"
                + "            rows = rows + '</td>';\n"
                + "            rows = rows + '</tr>';\n" 
                + "        });\n"
                + "\n"
                + "        $(\"tbody\").html(rows);\n"
                + "    }\n"
        );
        
        // The helpers are appended inside the ready callback, so they share its scope with page,
        // dataCon and the pager state; the last append closes that callback.
        str.append(createHeadTable(classe));
        
        str.append( createForm(classe) );
        str.append(createEditForm(classe) );
        
        str.append(createNewItem(classe) );
        
        str.append( createEditItem(classe) );
        
        str.append("});\n");
        return str.toString();

    }
    
    /**
     * Os campos estáticos, como serialVersionUID, ficam fora dos formulários e do POST.
     */
    private static Field[] camposDeInstancia(Class classe) {
        // Keeps declaration order, which sets the order of the form inputs, the local variables
        // and the POST keys.
        return Arrays.stream(classe.getDeclaredFields())
                .filter(field -> !Modifier.isStatic(field.getModifiers()))
                .toArray(Field[]::new);
    }

    /**
     * Emits createHeadTable(), which writes one th per annotated field label plus a fixed action
     * column into every thead on the page.
     */
    private static String createHeadTable(Class classe) {
        
        StringBuilder str = new StringBuilder("   function createHeadTable() {\n\n" +
                                    "        var rows = '<tr>';\n" );
        
        for (CrudType field : fields.get(classe)) {

            str.append("rows = rows + '<th> "+field.label + " </th>';\n");

        }
        
        str.append("rows = rows + '<th width=\"200px\">Ação</th>'\n"+
                   "rows = rows + '</tr>'\n        $(\"thead\").html(rows);\n}\n");
        
        return str.toString();
        
    }
    
    /**
     * Emits createForm(), which fills the form inside #create-item with one required text input
     * per instance field and a crud-submit button that createNewItem binds to.
     */
    private static String createForm(Class classe) {
        
        StringBuilder str = new StringBuilder("   function createForm() {\n\n");
        
        str.append("var html = '';");
        
        // Unlike the table, the form covers every declared instance field, annotated or not.
        for (Field field : camposDeInstancia(classe)) {
            
             str.append("html = html + '<div class=\"form-group\">';\n");
             str.append("html = html + '<label class=\"control-label\" for=\""+ field.getName() + "\">");
             if ( field.getAnnotationsByType(Crud.class).length > 0  ) {
                str.append( field.getAnnotationsByType(Crud.class)[0].label() );
             }
             else
                str.append( field.getName() );
             str.append("</label>';\n");
             // The input's name equals the field name, which createNewItem and createEditItem use
             // to find the input again.
             str.append("html = html + '<input type=\"text\" name=\""+ field.getName() +"\" class=\"form-control\" data-error=\"Por favor entre com o "+ field.getName() +"\" required />';\n");
             str.append("html = html + '<div class=\"help-block with-errors\"></div>';\n");
             str.append("html = html + '</div>';\n");
            
        }
        
        str.append("html = html + '<div class=\"form-group\">';\n"
                 + "html = html + '<button type=\"submit\" class=\"btn crud-submit btn-success\">Salvar</button>';\n" 
                 + "html = html + '</div>';\n");

        str.append( "$(\"#create-item\").find(\"form\").html(html);\n}\n" );
        
        return str.toString();
        
    }
    
    /**
     * Emits createEditForm(): the same inputs as the create form inside #edit-item, preceded by a
     * hidden cod input and ended by a crud-submit-edit button bound in createEditItem.
     */
    private static String createEditForm(Class classe) {
        
        StringBuilder str = new StringBuilder("   function createEditForm() {\n\n");
        
        str.append("var html = '<input type=\"hidden\" name=\"cod\" class=\"edit-id\">';\n");
        
         for (Field field : camposDeInstancia(classe)) {
            
             str.append("html = html + '<div class=\"form-group\">';\n");
             str.append("html = html + '<label class=\"control-label\" for=\""+ field.getName() + "\">");
             if ( field.getAnnotationsByType(Crud.class).length > 0  ) {
                str.append( field.getAnnotationsByType(Crud.class)[0].label() );
             }
             else
                str.append( field.getName() );
             str.append("</label>';\n");
             str.append("html = html + '<input type=\"text\" name=\""+ field.getName() +"\" class=\"form-control\" data-error=\"Por favor entre com o "+ field.getName() +"\" required />';\n");
             str.append("html = html + '<div class=\"help-block with-errors\"></div>';\n");
             str.append("html = html + '</div>';\n");
            
        }
        
        str.append("html = html + '<div class=\"form-group\">';\n");
        str.append("html = html + '<button type=\"submit\" class=\"btn crud-submit-edit btn-success\">Salvar</button>';\n");
        str.append("html = html + '</div>';\n");

        str.append( "$(\"#edit-item\").find(\"form\").html(html);\n}\n" );
        
        return str.toString();
        
    }
    
    /**
     * Each instance field name becomes a JS local variable, an input name and a POST key. Its value
     * is read from the create modal and sent to url + the form's action attribute.
     */
    private static String createNewItem(Class classe) {
        
        // The direct click binding works because the ready callback has already called
        // createForm(), so the button exists when this statement runs.
        StringBuilder str = new StringBuilder("\n\n$(\".crud-submit\").click(function (e) {\n");
        
        str.append("e.preventDefault();\n"
                + "var form_action = $(\"#create-item\").find(\"form\").attr(\"action\");\n");
        
        for(Field field : camposDeInstancia(classe) ) {
            
            str.append("var ");
            str.append(field.getName());
            str.append(" = $(\"#create-item\").find(\"input[name='");
            str.append(field.getName());
            str.append("']\").val();\n");
            
        }
        
        str.append("\n\n$.ajax({\n"
                + " dataType: 'json',\n"
                + "type: 'POST',\n"
                + "url: url + form_action,\n"
                +"data: { ");
        
        // i counts the emitted pairs so that a comma precedes every pair but the first: fields
        // nome and idade give data: { nome: nome, idade: idade}.
        int i = 0;
        
        for(Field field : camposDeInstancia(classe) ) {
        
            str.append( (( i++ > 0) ? ", " : "") );
            str.append(field.getName());
            str.append(": ");
            str.append(field.getName());
            
        }
        
        str.append("}\n"
                + "}).done(function (data) {\n"
                + "\n");
        
        // On success the create inputs are cleared, the current page is reloaded with getPageData
        // and all modals are hidden.
        for(Field field : camposDeInstancia(classe) ) {
            
            str.append("$(\"#create-item\").find(\"input[name='");
            str.append(field.getName());
            str.append("']\").val('');\n");
            
        }
        
        str.append("getPageData();\n"
                + "$(\".modal\").modal('hide');\n"
                + "toastr.success('Item Criado com Sucesso.', 'Alerta de Sucesso', {timeOut: 5000});\n"
                + "\n"
                + "});\n"
                + "\n"
                + "});");
        
        return str.toString();
        
    }

    /**
     * The .edit-item handler is delegated from body, so it also catches buttons in rows rendered
     * later, and copies the dataCon[index] values into the edit inputs. The crud-submit-edit
     * handler posts the values to url plus the edit form's action, then reloads the current page.
     */
    private static String createEditItem(Class classe) {
        
        StringBuilder str = new StringBuilder( "\n$(\"body\").on(\"click\", \".edit-item\", function () {\n"
                + "var index = $(this).parent(\"td\").data('id');\n"
                + "\n");
        
        for(Field field : camposDeInstancia(classe) ) {
            
            str.append("var ");
            str.append(field.getName());
            str.append(" = dataCon[index].");
            str.append(field.getName());
            str.append(";\n");
            
        }
        
        str.append("\n\n");
        
        for(Field field : camposDeInstancia(classe) ) {
            
            str.append("$(\"#edit-item\").find(\"input[name='");
            str.append(field.getName());
            str.append("']\").val(");
            str.append(field.getName());
            str.append(");\n");
            
        }
        
        str.append("});\n\n");
        str.append("$(\".crud-submit-edit\").click(function (e) {\n"
                + "\n"
                + "e.preventDefault();\n"
                + "var form_action = $(\"#edit-item\").find(\"form\").attr(\"action\");\n");
        
        // Values are read back from the inputs, not from dataCon, so the POST carries what the
        // user typed.
        for(Field field : camposDeInstancia(classe) ) {
            
            str.append("var ");
            str.append(field.getName());
            str.append(" = $(\"#edit-item\").find(\"input[name='");
            str.append(field.getName());
            str.append("']\").val();\n");
            
        }
        
        str.append("\n"
                + " $.ajax({\n"
                + "dataType: 'json',\n"
                + "type: 'POST',\n"
                + "url: url + form_action,\n"
                +"data: {");
        
        // Same comma rule as in createNewItem: a separator before each pair except the first.
        int i = 0;
        
        for(Field field : camposDeInstancia(classe) ) {
        
            str.append( (( i++ > 0) ? ", " : "") );
            str.append(field.getName());
            str.append(": ");
            str.append(field.getName());
            
        }
        
        str.append("}\n"
                + "\n"
                + "}).done(function (data) {\n"
                + "getPageData();\n"
                + "$(\".modal\").modal('hide');\n"
                + "toastr.success('Item Atualizado com Sucesso.', 'Alerta de Sucesso', {timeOut: 5000});\n"
                + "});\n"
                + "\n"
                + "\n"
                + "});");
        
        return str.toString();
        
    }

}
